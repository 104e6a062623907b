/*
 * Builds the audit tab for one fill: four audit items, each with a label, a stored photo and a
 * capture button. onCreateView restores idFill from the arguments and takes the first four entries
 * of AuditController's list. It strips the word Audit from their names and codes, then asks
 * FillAuditController for the photo stored under each code for this fill. Photos are read from the
 * audit folder of the app's private files directory. All four buttons start disabled and
 * invisible. Their listeners build a name from codAparat, the item code and the current minute,
 * start a camera activity and hide the button again.
 */
package ro.talsavia.vending.fillrepo.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import ro.talsavia.vending.fillrepo.MainApplication;
import ro.talsavia.vending.fillrepo.R;
import ro.talsavia.vending.fillrepo.database.AuditController;
import ro.talsavia.vending.fillrepo.database.FillAuditController;

public class TabFragmentAudit extends Fragment {
	
	/**
	 * Set from the fragment arguments by readBundle, and selects which fill's stored audit photos
	 * are shown.
	 */
	private int idFill;
	private int idRuta;
	/**
	 * Used as the first part of every generated photo or video name.
	 */
	private int codAparat;
	
	/**
	 * Only idFill goes into the arguments bundle; idRuta and codAparat are accepted but not
	 * stored.
	 */
	public static TabFragmentAudit newInstance(int idFill, int idRuta, int codAparat){		
		TabFragmentAudit auditFragment = new TabFragmentAudit();
		
		Bundle args = new Bundle();
		args.putInt("idFill", idFill);
		auditFragment.setArguments(args);

		return auditFragment;
	}
	
	/**
	 * A missing bundle leaves idFill unchanged, which is 0 for a new instance.
	 */
	private void readBundle(Bundle bundle) {
		if (bundle != null) {
			idFill = bundle.getInt("idFill");	    		
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
       // The same app-private directory is used both to read saved photos and to create new ones.
       String path = MainApplication.getContext().getFilesDir()+"/audit/";
       final File storageDir = new File (path);
       final FillAuditController fillAuditController = new FillAuditController();

       View viewAudit = inflater.inflate(R.layout.fragment_tab_audit, container, false);
        
	   final TextView tv0 = (TextView) viewAudit.findViewById(R.id.textViewTabAudit0);
	   final TextView tv1 = (TextView) viewAudit.findViewById(R.id.textViewTabAudit1);
	   final TextView tv2 = (TextView) viewAudit.findViewById(R.id.textViewTabAudit2);
	   final TextView tv3 = (TextView) viewAudit.findViewById(R.id.textViewTabAudit3);
	   
	   final Button btnAudit0 = (Button) viewAudit.findViewById(R.id.btnTabAudit0);
	   final Button btnAudit1 = (Button) viewAudit.findViewById(R.id.btnTabAudit1);
	   final Button btnAudit2 = (Button) viewAudit.findViewById(R.id.btnTabAudit2);
	   final Button btnAudit3 = (Button) viewAudit.findViewById(R.id.btnTabAudit3);
	   
	   final ImageView iv0 = (ImageView) viewAudit.findViewById(R.id.imageViewTabAudit0);
	   final ImageView iv1 = (ImageView) viewAudit.findViewById(R.id.imageViewTabAudit1);
	   final ImageView iv2 = (ImageView) viewAudit.findViewById(R.id.imageViewTabAudit2);
	   final ImageView iv3 = (ImageView) viewAudit.findViewById(R.id.imageViewTabAudit3);
	   
	   readBundle(getArguments());
	   
	   final AuditController audit = new AuditController();
	   // Indexes 0 to 3 are read below, so a list with fewer than four entries throws
	   // IndexOutOfBoundsException.
	   final ArrayList<HashMap<String, String>> listaElementeAudit = audit.getAuditList();
	   
	   // Every occurrence of "Audit" is removed, so a name "Audit X" becomes " X" and keeps the
	   // leading space.
	   String deSters = "Audit";
	   tv0.setText(listaElementeAudit.get(0).get("nume").replace(deSters, ""));
	   tv1.setText(listaElementeAudit.get(1).get("nume").replace(deSters, ""));
	   tv2.setText(listaElementeAudit.get(2).get("nume").replace(deSters, ""));
	   tv3.setText(listaElementeAudit.get(3).get("nume").replace(deSters, ""));
	   
	   tv0.setGravity(Gravity.CENTER);
	   tv1.setGravity(Gravity.CENTER);
	   tv2.setGravity(Gravity.CENTER);
	   tv3.setGravity(Gravity.CENTER);

	   // Each listener attached below fires only after its button has been made visible and
	   // enabled again.
	   btnAudit0.setEnabled(false);
	   btnAudit0.setVisibility(View.INVISIBLE);
	   btnAudit1.setEnabled(false);
	   btnAudit1.setVisibility(View.INVISIBLE);
	   btnAudit2.setEnabled(false);
	   btnAudit2.setVisibility(View.INVISIBLE);
	   btnAudit3.setEnabled(false);
	   btnAudit3.setVisibility(View.INVISIBLE);
	   
	   // The stripped codes are the keys passed to getPozaAudit, while the capture listeners use
	   // the unstripped cod.
	   String codAudit0 = listaElementeAudit.get(0).get("cod").replace(deSters, "");
	   String codAudit1 = listaElementeAudit.get(1).get("cod").replace(deSters, "");
	   String codAudit2 = listaElementeAudit.get(2).get("cod").replace(deSters, "");
	   String codAudit3 = listaElementeAudit.get(3).get("cod").replace(deSters, "");

	   // File.toString drops the trailing slash of path, so the added "/" separates the folder
	   // from the stored file name.
	   String poza0  = storageDir+"/"+fillAuditController.getPozaAudit(idFill, codAudit0);
	   String poza1  = storageDir+"/"+fillAuditController.getPozaAudit(idFill, codAudit1);
	   String poza2  = storageDir+"/"+fillAuditController.getPozaAudit(idFill, codAudit2);
	   String poza3  = storageDir+"/"+fillAuditController.getPozaAudit(idFill, codAudit3);
	   
	   Uri img0 = Uri.parse(poza0);
	   Uri img1 = Uri.parse(poza1);
	   Uri img2 = Uri.parse(poza2);
	   Uri img3 = Uri.parse(poza3);

	   // Each stored photo is shown as soon as the view is built, before any button is used.
	   iv0.setImageURI(img0);
	   iv1.setImageURI(img1);
	   iv2.setImageURI(img2);
	   iv3.setImageURI(img3);
	   
	   iv0.setHovered(true);
	   tv0.setClickable(true);
	   
	   View.OnClickListener listenerAudit0 = new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				// The timestamp runs from a four-digit year down to minutes, with an underscore
				// between date and time. Two shots in the same minute share a prefix, and
				// createTempFile adds a unique number before .jpg so the files don't collide.
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date());
				String numeFisierFoto = codAparat+"_"+listaElementeAudit.get(0).get("cod")+"_"+timeStamp;

				Intent fotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File fisierFoto = null;
				try {
					// If the file can't be created, the IOException is printed and no camera is
					// started.
					fisierFoto = File.createTempFile(numeFisierFoto, ".jpg", storageDir);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (fisierFoto != null){
			    		Uri uriFoto = Uri.fromFile(new File(fisierFoto.toString()));
			    		Toast.makeText(MainApplication.getContext(), uriFoto.toString() , Toast.LENGTH_LONG).show();

			    		// EXTRA_OUTPUT asks the camera app to write the full-size image to this
			    		// file, and request code 1 tags the result.
			    		fotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriFoto);
		            startActivityForResult(fotoIntent, 1);
			        
			        //Seteaza buton invizibil
			        btnAudit0.setEnabled(false);
			        btnAudit0.setVisibility(View.INVISIBLE);

				    	Bitmap bitmap;
				    	try {
				    		// Loads whatever the file holds at the moment this line runs, right
				    		// after the camera activity is requested, and shows it in iv0. An
				    		// IOException leaves the previous image in place.
				    		bitmap = MediaStore.Images.Media.getBitmap(MainApplication.getContext().getContentResolver(), uriFoto);
				    		iv0.setImageBitmap(bitmap);
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
	   };
	   
	   btnAudit0.setOnClickListener(listenerAudit0);
	   
	   btnAudit1.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        		
	   		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date());
		     	String imageFileName = codAparat+"_"+listaElementeAudit.get(1).get("cod")+"_"+timeStamp;
		     	Toast.makeText(MainApplication.getContext(), imageFileName , Toast.LENGTH_LONG).show();
	        	
	     		
	        	// Buttons 1 to 3 start video capture with startActivity, so no result comes back
	        	// and no output file is named. imageFileName is used only in the toast.
	        	Intent fotoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	            startActivity(fotoIntent);
	            
	            btnAudit1.setEnabled(false);
		        btnAudit1.setVisibility(View.INVISIBLE);
	        }
	   });
	   
	   btnAudit2.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	
		   	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date());
		     	String imageFileName = codAparat+"_"+listaElementeAudit.get(2).get("cod")+"_"+timeStamp;
		     	Toast.makeText(MainApplication.getContext(), imageFileName , Toast.LENGTH_LONG).show();
	        	
	     		
	        	Intent fotoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	            startActivity(fotoIntent);
	            
	            btnAudit2.setEnabled(false);
		        btnAudit2.setVisibility(View.INVISIBLE);
	        }
	   });
	   
	   btnAudit3.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	
		   	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date());
		     	String imageFileName = codAparat+"_"+listaElementeAudit.get(3).get("cod")+"_"+timeStamp;
		     	Toast.makeText(MainApplication.getContext(), imageFileName , Toast.LENGTH_LONG).show();
	        	
	     		
	        	Intent fotoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	            startActivity(fotoIntent);
	            
	            btnAudit3.setEnabled(false);
		        btnAudit3.setVisibility(View.INVISIBLE);
	        }
	   });
       
	   
        return viewAudit;
    }
	

}
