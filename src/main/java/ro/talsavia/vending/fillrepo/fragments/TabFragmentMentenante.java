/*
 * Builds the maintenance tab for one fill. It reads the fill id from the arguments and attaches an
 * adapter over an empty list. It then appends the maintenance rows returned for that fill to the
 * same list. A null or empty result leaves the list empty, and a failure on one row shows a toast
 * and moves on.
 */
package ro.talsavia.vending.fillrepo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import ro.talsavia.vending.fillrepo.MainApplication;
import ro.talsavia.vending.fillrepo.R;
import ro.talsavia.vending.fillrepo.adapters.RaportFillMentenanteAdapter;
import ro.talsavia.vending.fillrepo.database.RaportFillMentenanteModel;

public class TabFragmentMentenante extends Fragment {
	private int idRuta;
	private int idFill;
	private int codAparat;

	/**
	 * All three values go into the arguments here, but readBundle reads back only idFill.
	 */
	public static TabFragmentMentenante newInstance(int idFill, int idRuta,
			int codAparat) {
		TabFragmentMentenante mentenanteFragment = new TabFragmentMentenante();
		Bundle args = new Bundle();
		args.putInt("idFill", idFill);
		args.putInt("idRuta", idRuta);
		args.putInt("codAparat", codAparat);
		mentenanteFragment.setArguments(args);
		return mentenanteFragment;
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
		View viewMentenante = inflater.inflate(
				R.layout.fragment_tab_mentenante, container, false);

		// Initialise mentenante list and adapter
		ArrayList<RaportFillMentenanteModel> mentenanteFill = new ArrayList<RaportFillMentenanteModel>();
		// mentenanteFill is the list handed to the adapter, and the rows below are appended to it
		// directly.
		RaportFillMentenanteAdapter mentenanteAdapter = new RaportFillMentenanteAdapter(MainApplication.getContext(), mentenanteFill);
		ListView listaMentenante = (ListView) viewMentenante.findViewById(R.id.listMentenanteFill);
		listaMentenante.setAdapter(mentenanteAdapter);

		// Check if there are mentenante as input
		ArrayList<RaportFillMentenanteModel> mentenanteDePopulat = RaportFillMentenanteModel.getFillMentenante(idFill);	
		if (mentenanteDePopulat != null && mentenanteDePopulat.size() > 0) {
			// Clearing first means the rows are added to an empty set.
			mentenanteAdapter.clear();
			for (int i = 0; i < mentenanteDePopulat.size(); i++) {
				try {
					mentenanteFill.add(mentenanteDePopulat.get(i));
				} catch (Exception e) {
					// The error is reported per row, so one bad row does not stop the remaining
					// ones from being added.
					e.printStackTrace();
					Toast.makeText(MainApplication.getContext(),
							"Eroare populare fill mentenanțe! ",
							Toast.LENGTH_LONG).show();
				}
			}
		}

		return viewMentenante;
	}
	
}
