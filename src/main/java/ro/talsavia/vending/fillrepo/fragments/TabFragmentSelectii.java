/*
 * Builds the selections tab for one fill. It finds the fill's machine and reads the configured
 * maximum number of selections. For each position it fills two text views found by generated ids,
 * one with the selection code and one with its counter. The counter is taken from this fill when a
 * fill row exists for that code. Otherwise it is the machine's last known counter, shown in red.
 * Positions whose generated id is not in the layout are skipped.
 */
package ro.talsavia.vending.fillrepo.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ro.talsavia.vending.fillrepo.MainApplication;
import ro.talsavia.vending.fillrepo.R;
import ro.talsavia.vending.fillrepo.database.ContoareSelectiiController;
import ro.talsavia.vending.fillrepo.database.FillMasterController;
import ro.talsavia.vending.fillrepo.database.FillSelectiiController;
import ro.talsavia.vending.fillrepo.database.ParametriiController;
import ro.talsavia.vending.fillrepo.database.SelectiiController;

public class TabFragmentSelectii extends Fragment {
	private int idRuta;
	private int idFill;
	private int codAparat;
	
	/**
	 * Only idFill is passed through the arguments; codAparat is looked up from the fill later.
	 */
	public static TabFragmentSelectii newInstance(int idFill, int idRuta, int codAparat) {
		TabFragmentSelectii selectiiFragment = new TabFragmentSelectii();
		Bundle args = new Bundle();
		args.putInt("idFill", idFill);
		selectiiFragment.setArguments(args);
		return selectiiFragment;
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		readBundle(this.getArguments());
		
		FillMasterController fillMasterController = new FillMasterController();
		ParametriiController parametriiController = new ParametriiController();
		SelectiiController selectiiController = new SelectiiController();
		ContoareSelectiiController contoareSelectiiController = new ContoareSelectiiController();
		FillSelectiiController fillSelectiiController = new FillSelectiiController();
		
		// Layout for current fragment
		View viewSelectii = inflater.inflate(R.layout.fragment_tab_selectii, container, false);
		
		codAparat = fillMasterController.getCodAparat(idFill);
		// Integer.parseInt throws NumberFormatException if the stored value is not a whole number;
		// the result sizes both view arrays and bounds the loop.
		int nrSelectii = Integer.parseInt(parametriiController.getValoare("nr_max_selectii"));
		// The codes are indexed by position up to nrSelectii - 1, so the array must hold at least
		// that many entries.
		Object[] coduriSelectii = selectiiController.getCoduriSelectii();
		
		TextView[] textCoduriSelectii = new TextView[nrSelectii];
		TextView[] textContoareSelectii = new TextView[nrSelectii];
		
		for (int i = 0; i < nrSelectii; i++) {
			// Ids are 1-based: position 0 looks up textTabCodS1 and textTabContorS1.
			String textCodSelectie = "textTabCodS" + (i + 1);
			String textContorSelectie = "textTabContorS" + (i + 1);
			
			// getIdentifier returns 0 when no id with that name exists, and the checks below use
			// this to skip that view.
			int resIDCod = getResources().getIdentifier(textCodSelectie, "id", MainApplication.getContext().getPackageName());
			int resIDContor = getResources().getIdentifier(textContorSelectie, "id", MainApplication.getContext().getPackageName());
	         
			if (resIDCod != 0) {
				textCoduriSelectii[i] = (TextView) viewSelectii.findViewById(resIDCod);
				textCoduriSelectii[i].setText(coduriSelectii[i].toString());
			}
			
			if (resIDContor != 0) {
				textContoareSelectii[i] = (TextView) viewSelectii.findViewById(resIDContor);
				
				// The machine's last counter is fetched even when the fill value is shown, because
				// the colour check compares the two.
				int ultimulContorPeServer = contoareSelectiiController.getContorSelectieAparat(codAparat, coduriSelectii[i].toString());
				int contorSelectie;
				
				int contorSelectiiFill = fillSelectiiController.getContorSelectieFill(idFill, coduriSelectii[i].toString());
				
				// The source is chosen by whether a fill row exists, not by its value, so a
				// recorded fill counter of 0 is still shown as 0.
				if (fillSelectiiController.exist(idFill, coduriSelectii[i].toString())) {
					contorSelectie = contorSelectiiFill;
					if (contorSelectiiFill < ultimulContorPeServer) {
						
					} else {
						textContoareSelectii[i].setTextColor(Color.RED);
					}
				} else {
					contorSelectie = ultimulContorPeServer;
					textContoareSelectii[i].setTextColor(Color.RED);
				}
				
				textContoareSelectii[i].setText(String.valueOf(contorSelectie));
			}
		}
		
		return viewSelectii;
	}
	
}
