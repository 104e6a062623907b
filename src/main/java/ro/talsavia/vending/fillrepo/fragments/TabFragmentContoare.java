/*
 * Builds the counters tab for one fill. It reads the fill id from the arguments and finds that
 * fill's machine code. It then loads two five-element arrays: the counters entered in this fill
 * and the last counters recorded for the machine. Each text view shows the fill value when it is
 * positive. Otherwise it shows the last recorded value in red, and a positive fill value below the
 * last recorded one is also coloured red.
 */
package ro.talsavia.vending.fillrepo.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ro.talsavia.vending.fillrepo.R;
import ro.talsavia.vending.fillrepo.database.ContoareAparateController;
import ro.talsavia.vending.fillrepo.database.FillContoareController;
import ro.talsavia.vending.fillrepo.database.FillMasterController;

public class TabFragmentContoare extends Fragment {
	private int idRuta;
	private int idFill;
	private int codAparat;
	/**
	 * The controllers are created with the fragment and used only in onCreateView; fill serves
	 * only to map idFill to the machine code.
	 */
	FillContoareController fillContoareController = new FillContoareController();
	ContoareAparateController ultimeleContoareCotroller = new ContoareAparateController();
	FillMasterController fill = new FillMasterController();

	/**
	 * Only idFill goes into the arguments; codAparat is worked out again from the fill in
	 * onCreateView.
	 */
	public static TabFragmentContoare newInstance(int idFill, int idRuta,
			int codAparat) {
		TabFragmentContoare contoareFragment = new TabFragmentContoare();
		Bundle args = new Bundle();
		args.putInt("idFill", idFill);
		contoareFragment.setArguments(args);
		return contoareFragment;
	}

	/**
	 * Read passed variable from bundle
	 */
	private void readBundle(Bundle bundle) {
		// Without arguments idFill keeps the int default of 0.
		if (bundle != null) {
			idFill = bundle.getInt("idFill");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		readBundle(this.getArguments());

		// Layout for current fragment
		View viewContoare = inflater.inflate(R.layout.fragment_tab_contoare,
				container, false);
		
		// The machine code must be known before the last counters are loaded, because those are
		// looked up per machine, not per fill.
		codAparat = fill.getCodAparat(idFill);

		// Indexes 0 and 4 of both arrays are cast to int and 1 to 3 to double, so the stored
		// values must be boxed as Integer and Double or the casts throw ClassCastException.
		Object[] contoare = fillContoareController.getContoare(idFill);
		Object[] ultimeleContoare = ultimeleContoareCotroller
				.getUltimeleContoare(codAparat);

		TextView tvContorGeneral = (TextView) viewContoare
				.findViewById(R.id.textTabContorGeneralValue);
		TextView tvContorBaniTotal = (TextView) viewContoare
				.findViewById(R.id.textTabContorBaniTotalValue);
		TextView tvContorBaniPartial = (TextView) viewContoare
				.findViewById(R.id.textTabContorBaniPartialValue);
		TextView tvContorRest = (TextView) viewContoare
				.findViewById(R.id.textTabContorRestValue);
		TextView tvContorTeste = (TextView) viewContoare
				.findViewById(R.id.textTabContorTesteValue);

		// Example: a fill general counter of 1200 with a last value of 1250 shows 1200 in red, a
		// fill value of 0 shows 1250 in red, and 1300 shows 1300 in the default colour.
		if ((int) contoare[0] > 0) {
			tvContorGeneral.setText(String.valueOf(contoare[0]));
			if ((int) contoare[0] < (int) ultimeleContoare[0]) {
				tvContorGeneral.setTextColor(Color.RED);
			}
		} else {
			tvContorGeneral.setText(String.valueOf(ultimeleContoare[0]));
			tvContorGeneral.setTextColor(Color.RED);
		}
		if ((double) contoare[1] > 0) {
			tvContorBaniTotal.setText(String.valueOf(contoare[1]));
			if ((double) contoare[1] < (double) ultimeleContoare[1]) {
				tvContorBaniTotal.setTextColor(Color.RED);
			}
		} else {
			tvContorBaniTotal.setText(String.valueOf(ultimeleContoare[1]));
			tvContorBaniTotal.setTextColor(Color.RED);
		}
		if ((double) contoare[2] > 0) {
			tvContorBaniPartial.setText(String.valueOf(contoare[2]));
			if ((double) contoare[2] < (double) ultimeleContoare[2]) {
				tvContorBaniPartial.setTextColor(Color.RED);
			}
		} else {
			tvContorBaniPartial.setText(String.valueOf(ultimeleContoare[2]));
			tvContorBaniPartial.setTextColor(Color.RED);
		}
		if ((double) contoare[3] > 0) {
			tvContorRest.setText(String.valueOf(contoare[3]));
			if ((double) contoare[3] < (double) ultimeleContoare[3]) {
				tvContorRest.setTextColor(Color.RED);
			}
		} else {
			tvContorRest.setText(String.valueOf(ultimeleContoare[3]));
			tvContorRest.setTextColor(Color.RED);
		}
		if ((int) contoare[4] > 0) {
			tvContorTeste.setText(String.valueOf(contoare[4]));
			if ((int) contoare[4] < (int) ultimeleContoare[4]) {
				tvContorTeste.setTextColor(Color.RED);
			}
		} else {
			tvContorTeste.setText(String.valueOf(ultimeleContoare[4]));
			tvContorTeste.setTextColor(Color.RED);
		}

		return viewContoare;
	}
	
}
