/*
 * Builds the ingredients tab for one fill. It shows how many ingredients were updated in this fill
 * out of how many exist. It then fills a list view with the fill's ingredient report rows. The
 * fill id comes from the arguments set by newInstance, the two counts come from two controllers,
 * and the rows come from a static lookup on RaportFillIngredienteModel.
 */
package ro.talsavia.vending.fillrepo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ro.talsavia.vending.fillrepo.MainApplication;
import ro.talsavia.vending.fillrepo.R;
import ro.talsavia.vending.fillrepo.adapters.RaportFillIngredienteAdapter;
import ro.talsavia.vending.fillrepo.database.FillIngredienteController;
import ro.talsavia.vending.fillrepo.database.IngredienteController;
import ro.talsavia.vending.fillrepo.database.RaportFillIngredienteModel;

public class TabFragmentIngrediente extends Fragment {
	private int idRuta;
	private int idFill;
	private int codAparat;

	/**
	 * Only idFill is put into the arguments, so it is the only value readBundle can find.
	 */
	public static TabFragmentIngrediente newInstance(int idFill, int idRuta,
			int codAparat) {
		TabFragmentIngrediente ingredienteFragment = new TabFragmentIngrediente();
		Bundle args = new Bundle();
		args.putInt("idFill", idFill);
		ingredienteFragment.setArguments(args);
		return ingredienteFragment;
	}

	/**
	 * Read passed variable from bundle
	 */
	private void readBundle(Bundle bundle) {
		if (bundle != null) {
			idFill = bundle.getInt("idFill");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		readBundle(this.getArguments());

		// Current Layout
		View viewIngrediente = inflater.inflate(
				R.layout.fragment_tab_ingrediente, container, false);

		// Initialising controllers
		IngredienteController ingredienteController = new IngredienteController();
		FillIngredienteController fillIngredienteController = new FillIngredienteController();

		// Getting informations from database
		int nrIngredienteActualizate = fillIngredienteController
				.getNrIngredienteFill(idFill);
		int nrIngredienteExistente = ingredienteController
				.getNrIngredienteExistente();

		// Initialise ingredient list and adapter
		ArrayList<RaportFillIngredienteModel> ingredienteFill = new ArrayList<RaportFillIngredienteModel>();
		// The adapter is built over the still empty ingredienteFill list, and the rows are later
		// appended to that same list object rather than through the adapter.
		RaportFillIngredienteAdapter ingredienteAdapter = new RaportFillIngredienteAdapter(
				MainApplication.getContext(), ingredienteFill);
		ListView listaIngrediente = (ListView) viewIngrediente
				.findViewById(R.id.listIngredienteFill);
		listaIngrediente.setAdapter(ingredienteAdapter);

		// Set the number of actualised ingredient
		TextView tvIngredineteActualizate = (TextView) viewIngrediente
				.findViewById(R.id.textIngredinteActualizate);
		String act = "Ingredinete Fill actualizate: "
				+ nrIngredienteActualizate + " din "
				+ nrIngredienteExistente;
		tvIngredineteActualizate.setText(act);

		// Check if there are ingredients as input
		ArrayList<RaportFillIngredienteModel> ingredienteDePopulat = RaportFillIngredienteModel
				.getFillIngrediente(idFill);
		// When the lookup returns null or an empty list, the list view stays empty and only the
		// summary text is shown.
		if (ingredienteDePopulat != null && ingredienteDePopulat.size() > 0) {
			// The adapter is cleared before the loop, so the rows are appended to an empty set.
			ingredienteAdapter.clear();
			for (int i = 0; i < ingredienteDePopulat.size(); i++) {
				// A failing add prints a stack trace and shows a long toast, and the loop goes on
				// with the next row.
				try {
					ingredienteFill.add(ingredienteDePopulat.get(i));
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MainApplication.getContext(),
							"Eroare populare fill ingrediente! ",
							Toast.LENGTH_LONG).show();
				}
			}
		}

		return viewIngrediente;
	}
	
}
