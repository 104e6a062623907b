/*
 * Presents a maintenance screen whose eight buttons each open a confirmation dialog; on
 * Confirmare, the dialog's click handler calls database controllers directly. The actions are:
 * load sample data into chosen tables, refresh local tables from the server (all of them or one),
 * post fills, list audit files, wipe the local tables, seed the initial parameters, or zip the
 * database and pass it to a send chooser. Buttons share no state, and each handler creates fresh
 * controller instances. The only state shared across callbacks is the final arrays that a dialog's
 * list listener writes and its positive button reads. Every Renunțare handler is empty, so
 * cancelling only closes the dialog, and setCancelable(false) keeps back presses and outside taps
 * from closing it.
 */
package ro.talsavia.vending.fillrepo.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import ir.mahdi.mzip.zip.ZipArchive;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ro.talsavia.vending.fillrepo.MainApplication;
import ro.talsavia.vending.fillrepo.R;
import ro.talsavia.vending.fillrepo.database.AparateController;
import ro.talsavia.vending.fillrepo.database.AparatePlinController;
import ro.talsavia.vending.fillrepo.database.AparateTipController;
import ro.talsavia.vending.fillrepo.database.AuditController;
import ro.talsavia.vending.fillrepo.database.ContoareAparateController;
import ro.talsavia.vending.fillrepo.database.ContoareSelectiiController;
import ro.talsavia.vending.fillrepo.database.DatabaseHelper;
import ro.talsavia.vending.fillrepo.database.FillAuditController;
import ro.talsavia.vending.fillrepo.database.FillContoareController;
import ro.talsavia.vending.fillrepo.database.FillIngredienteController;
import ro.talsavia.vending.fillrepo.database.FillMasterController;
import ro.talsavia.vending.fillrepo.database.FillMentenanteController;
import ro.talsavia.vending.fillrepo.database.FillSelectiiController;
import ro.talsavia.vending.fillrepo.database.IngredienteController;
import ro.talsavia.vending.fillrepo.database.LocatiiController;
import ro.talsavia.vending.fillrepo.database.MentenanteController;
import ro.talsavia.vending.fillrepo.database.ParametriiController;
import ro.talsavia.vending.fillrepo.database.ProduseController;
import ro.talsavia.vending.fillrepo.database.RuteController;
import ro.talsavia.vending.fillrepo.database.SelectiiController;
import ro.talsavia.vending.fillrepo.database.SelectiiProduseController;
import ro.talsavia.vending.fillrepo.database.ZileController;

/**
 * Holds no fields. All behaviour is wired in onCreate as anonymous listeners, so a new action
 * means another button in activity_sync plus another listener block there.
 */
public class SyncActivity extends AppCompatActivity {

    /**
     * Builds the toolbar and attaches one listener to each button. Nothing is loaded, deleted or
     * sent until a button is pressed and its dialog is confirmed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        // The toolbar has to be installed with setSupportActionBar before getSupportActionBar is
        // called below; otherwise that call returns null and the next two lines throw.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Each id must exist in the activity_sync layout. A missing one makes findViewById return
        // null, and the matching setOnClickListener call below then throws while the screen is
        // being created.
        Button btnSync = findViewById(R.id.buttonSync);
        Button btnUpload = findViewById(R.id.buttonUpload);
        Button btnUpdateAll = findViewById(R.id.buttonCompleteDownload);
        Button btnDel = findViewById(R.id.buttonDeleteTables);
        Button btnConfigIni = findViewById(R.id.buttonConfigIni);
        Button btnInsSample = findViewById(R.id.buttonInsertSampleData);
        Button btnUploadAudit = findViewById(R.id.buttonUploadAudit);
        Button btnBkupSD = findViewById(R.id.buttonBkupSD);

        // Lets the user tick any subset of fifteen tables. On confirmation, each ticked table has
        // its rows replaced by the controller's JSON sample data.
        btnInsSample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SyncActivity.this);
                // A label's position in this array is the index that the switch below dispatches
                // on, so each label must sit at its case number: Parametrii is 0, Aparate is 8,
                // Audit nomenclator is 14. Inserting a label in the middle shifts every later
                // case.
                String[] tables = {
                        "Parametrii", "Zile", "Locații", "Rute", "Ingrediente", "Selecții",
                        "Produse", "Tip aparate", "Aparate", "Capacitate aparate", "Selecții-Produse",
                        "Contoare aparate", "Contoare selecții", "Mentenanțe nomenclator", "Audit nomenclator"
                };
                // Holds one flag per label, all false at first, so the dialog opens with nothing
                // ticked. Its length must equal tables.length, because setMultiChoiceItems pairs
                // the two arrays by index and the confirm loop walks this array. The array is
                // final so the anonymous listeners can read and write it.
                final boolean[] checkedTables = {false, false, false, false, false, false,
                        false, false, false, false, false, false, false, false, false};
                builder.setMultiChoiceItems(tables, checkedTables, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        // Records every tick and untick as it happens. The array is read only when
                        // Confirmare is pressed, so an item ticked and then unticked is skipped.
                        checkedTables[which] = isChecked;
                    }
                });
                builder.setCancelable(false)
                        .setTitle("Tabelele inserare date eșantion")
                        .setPositiveButton("Confirmare", new DialogInterface.OnClickListener() {
                            // The int argument identifies the pressed button and is ignored; which
                            // tables to load comes only from checkedTables.
                            public void onClick(DialogInterface dialog, int i) {
                                // Walks the flags in label order, so ticked tables are processed
                                // in that order. With Locații (2) and Aparate (8) ticked, Locații
                                // is reloaded before Aparate, and every unticked table is left as
                                // it was.
                                for (int count = 0; count < checkedTables.length; count++) {
                                    if (checkedTables[count]){
                                        switch(count) {
                                            case 0: {
                                                ParametriiController parametriiController = new ParametriiController();
                                                // Every case empties its table before inserting, so
                                                // confirming the same selection twice leaves one
                                                // copy of the sample rows, not two.
                                                parametriiController.delete();
                                                parametriiController.insertBulkSampleDataFromJSON();
                                                break;
                                            }
                                            case 1: {
                                                ZileController zileController = new ZileController();
                                                zileController.delete();
                                                zileController.insertBulkSampleDataFromJSON();
                                                break;
                                            }
                                            case 2: {
                                                LocatiiController locatiiController = new LocatiiController();
                                                locatiiController.delete();
                                                locatiiController.insertBulkSampleDataFromJSON();
                                                break;
                                            }
                                            case 3: {
                                                RuteController ruteController = new RuteController();
                                                ruteController.delete();
                                                ruteController.insertBulkSampleDataFromJSON();
                                                break;
                                            }
                                            case 4: {
                                                IngredienteController ingredienteController = new IngredienteController();
                                                ingredienteController.delete();
                                                ingredienteController.insertBulkSampleDataFromJSON();
                                                break;
                                            }
                                            case 5: {
                                                SelectiiController selectiiController = new SelectiiController();
                                                selectiiController.delete();
                                                selectiiController.insertBulkSampleDataFromJSON();
                                                break;
                                            }
                                            case 6: {
                                                ProduseController produseController = new ProduseController();
                                                produseController.delete();
                                                produseController.insertBulkSampleDataFromJSON();
                                                break;
                                            }
                                            case 7: {
                                                AparateTipController aparateTipController = new AparateTipController();
                                                aparateTipController.delete();
                                                aparateTipController.insertBulkSampleDataFromJSON();
                                                break;
                                            }
                                            case 8: {
                                                AparateController aparateController = new AparateController();
                                                aparateController.delete();
                                                aparateController.insertBulkSampleDataFromJSON();
                                                break;
                                            }
                                            case 9: {
                                                AparatePlinController aparatePlinController = new AparatePlinController();
                                                aparatePlinController.delete();
                                                aparatePlinController.insertBulkSampleDataFromJSON();
                                                break;
                                            }
                                            case 10: {
                                                SelectiiProduseController selectiiProduseController = new SelectiiProduseController();
                                                selectiiProduseController.delete();
                                                selectiiProduseController.insertBulkSampleDataFromJSON();
                                                break;
                                            }
                                            case 11: {
                                                ContoareAparateController contoareAparateController = new ContoareAparateController();
                                                contoareAparateController.delete();
                                                contoareAparateController.insertBulkSampleDataFromJSON();
                                                break;
                                            }
                                            case 12: {
                                                ContoareSelectiiController contoareSelectiiController = new ContoareSelectiiController();
                                                contoareSelectiiController.delete();
                                                contoareSelectiiController.insertBulkSampleDataFromJSON();
                                                break;
                                            }
                                            case 13: {
                                                MentenanteController mentenanteController = new MentenanteController();
                                                mentenanteController.delete();
                                                mentenanteController.insertBulkSampleDataFromJSON();
                                                break;
                                            }
                                            case 14: {
                                                AuditController auditController = new AuditController();
                                                auditController.delete();
                                                auditController.insertBulkSampleDataFromJSON();
                                                break;
                                            }
                                            default:
                                                Toast.makeText(MainApplication.getContext(), "Nici o inserare de date eșantion",
                                                        Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        });
                builder.setNeutralButton("Renunțare", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {}
                });
                AlertDialog dialogSync = builder.create();
                dialogSync.show();
            }
        });

        // Refreshes eleven tables from the server, one after another. Each fetch has its own
        // try/catch, so a failing table shows its own toast and the fetches after it still run.
        btnUpdateAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog has no list: confirming always runs the whole sequence below.
                AlertDialog.Builder builder = new AlertDialog.Builder(SyncActivity.this);
                builder.setCancelable(false)
                        .setTitle("Actualizare tabele locale")
                        .setPositiveButton("Confirmare", new DialogInterface.OnClickListener() {
                            // The fetches are made in the order written, and each call starts only
                            // after the previous one has returned or thrown. Produse,
                            // Selecții-Produse, Parametrii and Zile are not fetched here.
                            public void onClick(DialogInterface dialog, int i) {
                                // Only the Rute block at the end calls delete before fetching.
                                // Every other table here is fetched without being emptied first,
                                // unlike most cases of the single-table sync.
                                LocatiiController locatiiController = new LocatiiController();
                                // The catch sees only what the fetch throws before it returns. A
                                // failure reported later, for example from a callback, would not
                                // produce this toast.
                                try {
                                    locatiiController.getLocatiiFromServer();
                                } catch (Exception e) {
                                    Toast.makeText(MainApplication.getContext(), "Nu am putut actualizare tabela Locatii!",
                                            Toast.LENGTH_SHORT).show();
                                }
                                AparateTipController tipAparateController = new AparateTipController();
                                try {
                                    tipAparateController.getTipAparateFromServer();
                                } catch (Exception e) {
                                    Toast.makeText(MainApplication.getContext(), "Nu am putut actualizare tabela Tip Aparate!",
                                            Toast.LENGTH_SHORT).show();
                                }
                                AuditController auditController = new AuditController();
                                try {
                                    auditController.getAuditFromServer();
                                } catch (Exception e) {
                                    Toast.makeText(MainApplication.getContext(), "Nu am putut actualizare tabela Audit!",
                                            Toast.LENGTH_SHORT).show();
                                }
                                MentenanteController mentenanteController = new MentenanteController();
                                try {
                                    mentenanteController.getMentenateFromServer();
                                } catch (Exception e) {
                                    Toast.makeText(MainApplication.getContext(), "Nu am putut actualizare tabela Mentenante!",
                                            Toast.LENGTH_SHORT).show();
                                }
                                AparateController aparateController = new AparateController();
                                try {
                                    aparateController.getAparateFromServer();
                                } catch (Exception e) {
                                    Toast.makeText(MainApplication.getContext(), "Nu am putut actualizare tabela Aparate!",
                                            Toast.LENGTH_SHORT).show();
                                }
                                SelectiiController selectiiController = new SelectiiController();
                                try {
                                    selectiiController.getSelectiiFromServer();
                                } catch (Exception e) {
                                    Toast.makeText(MainApplication.getContext(), "Nu am putut actualizare tabela Selectii!",
                                            Toast.LENGTH_SHORT).show();
                                }
                                ContoareAparateController contoareAparateController = new ContoareAparateController();
                                try {
                                    contoareAparateController.getContoareFromServer();
                                } catch (Exception e) {
                                    Toast.makeText(MainApplication.getContext(), "Nu am putut actualizare tabela Contoare Aparate!",
                                            Toast.LENGTH_SHORT).show();
                                }
                                ContoareSelectiiController contoareSelectiiController = new ContoareSelectiiController();
                                try {
                                    contoareSelectiiController.getContoareFromServer();
                                } catch (Exception e) {
                                    Toast.makeText(MainApplication.getContext(), "Nu am putut actualizare tabela Contoare selectii!",
                                            Toast.LENGTH_SHORT).show();
                                }
                                IngredienteController ingredienteController = new IngredienteController();
                                try {
                                    ingredienteController.getIngredienteFromServer();
                                } catch (Exception e) {
                                    Toast.makeText(MainApplication.getContext(), "Nu am putut actualizare tabela Ingrediente!",
                                            Toast.LENGTH_SHORT).show();
                                }
                                AparatePlinController aparatePlinController = new AparatePlinController();
                                try {
                                    aparatePlinController.getAparatePlinFromServer();
                                } catch (Exception e) {
                                    Toast.makeText(MainApplication.getContext(), "Nu am putut actualizare tabela Aparate Plin!",
                                            Toast.LENGTH_SHORT).show();
                                }
                                // Rute is the only table emptied in this sequence.
                                RuteController ruteController = new RuteController();
                                try {
                                    // The delete shares the try with the fetch. If delete throws,
                                    // the fetch is skipped and the Rute toast is shown.
                                    ruteController.delete();
                                    ruteController.getRuteFromServer();
                                } catch (Exception e) {
                                    Toast.makeText(MainApplication.getContext(), "Nu am putut actualizare tabela Rute!",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setNeutralButton("Renunțare", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {}
                });
                AlertDialog dialogSync = builder.create();
                dialogSync.show();
            }
        });
        // Offers thirteen tables as a single-choice list; Confirmare refreshes only the one that
        // was picked.
        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SyncActivity.this);
                // Index order here must match the case numbers in the switch below: 0 is Locații,
                // 4 Produse, 8 Selecții-Produse, 12 Audit nomenclator. This order differs from the
                // sample-data list, which starts with Parametrii and Zile, so the two lists'
                // indexes cannot be shared.
                final String[] tabele = {"Locații", "Rute", "Ingrediente", "Selecții", "Produse", "Tip aparate",
                        "Aparate", "Capacitate aparate", "Selecții-Produse", "Contoare aparate",
                        "Contoare selecții", "Mentenanțe nomenclator", "Audit nomenclator"};
                final String[] tabelaSelectata = new String[1];
                // -1 until the user picks a table
                final int[] indexTabelaSelectata = {-1};
                builder.setCancelable(false)
                        .setTitle("Tabelele pentru sincronizare")
                        .setSingleChoiceItems(tabele, -1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int idxTabelaSelectata) {
                                // Tapping a row only stores its index. The dialog stays open, and
                                // no table is touched until Confirmare is pressed; tapping another
                                // row overwrites the index.
                                indexTabelaSelectata[0] = idxTabelaSelectata;
                                tabelaSelectata[0] = tabele[idxTabelaSelectata];
                            }
                        })
                        .setPositiveButton("Confirmare", new DialogInterface.OnClickListener() {
                            // indexLista identifies the pressed button, not the list row, which is
                            // why the picked row is carried in indexTabelaSelectata.
                            public void onClick(DialogInterface dialog, int indexLista) {
                                // If nothing was picked, the index is still -1, which falls to
                                // default and shows the Nici o sincronizare toast, just as indexes
                                // 4 and 8 do.
                                switch (indexTabelaSelectata[0]) {
                                    // Each case empties the local table before the fetch starts.
                                    // If the fetch brings no rows, the old rows are already gone.
                                    // Ingrediente and Selecții are refreshed in place, as in the
                                    // complete download: emptying them would cascade to the fills'
                                    // rows or fail on the counters that reference them.
                                    case 0: {
                                        LocatiiController locatiiController = new LocatiiController();
                                        locatiiController.delete();
                                        locatiiController.getLocatiiFromServer();
                                        break;
                                    }
                                    case 1: {
                                        RuteController ruteController = new RuteController();
                                        ruteController.delete();
                                        ruteController.getRuteFromServer();
                                        break;
                                    }
                                    case 2: {
                                        IngredienteController ingredienteController = new IngredienteController();
                                        ingredienteController.getIngredienteFromServer();
                                        break;
                                    }
                                    case 3: {
                                        SelectiiController selectiiController = new SelectiiController();
                                        selectiiController.getSelectiiFromServer();
                                        break;
                                    }
                                    case 5: {
                                        AparateTipController tipAparateController = new AparateTipController();
                                        tipAparateController.delete();
                                        tipAparateController.getTipAparateFromServer();
                                        break;
                                    }
                                    case 6: {
                                        AparateController aparateController = new AparateController();
                                        aparateController.delete();
                                        aparateController.getAparateFromServer();
                                        break;
                                    }
                                    case 7: {
                                        AparatePlinController aparatePlinController = new AparatePlinController();
                                        aparatePlinController.delete();
                                        aparatePlinController.getAparatePlinFromServer();
                                        break;
                                    }
                                    case 9: {
                                        ContoareAparateController contoareAparateController = new ContoareAparateController();
                                        contoareAparateController.delete();
                                        contoareAparateController.getContoareFromServer();
                                        break;
                                    }
                                    case 10: {
                                        ContoareSelectiiController contoareSelectiiController = new ContoareSelectiiController();
                                        contoareSelectiiController.delete();
                                        contoareSelectiiController.getContoareFromServer();
                                        break;
                                    }
                                    case 11: {
                                        MentenanteController mentenanteController = new MentenanteController();
                                        mentenanteController.delete();
                                        mentenanteController.getMentenateFromServer();
                                        break;
                                    }
                                    case 12: {
                                        AuditController auditController = new AuditController();
                                        auditController.delete();
                                        auditController.getAuditFromServer();
                                        break;
                                    }
                                    // Produse and Selecții-Produse have no server table.
                                    case 4:
                                    case 8:
                                    default:
                                        Toast.makeText(MainApplication.getContext(), "Nici o sincronizare",
                                                Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNeutralButton("Renunțare", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                            }
                        });
                AlertDialog dialogSync = builder.create();
                dialogSync.show();

            }

        });
        // Sends the local fills to the server through FillMasterController.postFillToServer. This
        // handler shows no message of its own before or after the call.
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builderUpl = new AlertDialog.Builder(SyncActivity.this);
                // Unlike the other dialogs, this builder sets the neutral button in a separate
                // statement; the result is the same two-button dialog.
                builderUpl.setCancelable(false).setTitle("Încărcare Fill pe Server")
                        .setPositiveButton("Confirmare", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                FillMasterController fillController = new FillMasterController();
                                fillController.postFillToServer();
                            }
                        });
                builderUpl.setNeutralButton("Renunțare", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                    }
                });
                AlertDialog dialogUpl = builderUpl.create();
                dialogUpl.show();
            }
        });
        // On confirmation, shows a toast with the audit folder path, then one toast per file name
        // returned by FillAuditController.listaFisiereAudit.
        btnUploadAudit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builderUplAudit = new AlertDialog.Builder(SyncActivity.this);
                builderUplAudit.setCancelable(false).setTitle("Încărcare Audit Filler pe Server")
                        .setPositiveButton("Confirmare", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Built from the internal files directory with an audit subfolder.
                                // This string is used only in the toast, because listaFisiereAudit
                                // takes no argument.
                                String path = MainApplication.getContext().getFilesDir() + "/audit/";
                                Toast.makeText(MainApplication.getContext(), "Folder " + path, Toast.LENGTH_SHORT).show();
                                List<String> fisiereAudit = FillAuditController.listaFisiereAudit();
                                // Names are shown in list order. With five files, six toasts are
                                // posted (the folder, then each name), and an empty list posts
                                // only the folder toast.
                                for (int i = 0; i < fisiereAudit.size(); i++) {
                                    String fisierAudit = fisiereAudit.get(i);
                                    Toast.makeText(MainApplication.getContext(), "Fișier " + fisierAudit, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                builderUplAudit.setNeutralButton("Renunțare", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                    }
                });
                AlertDialog dialogUplAudit = builderUplAudit.create();
                dialogUplAudit.show();
            }
        });
        // Empties the fill tables and the nomenclature tables after confirmation.
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builderDel = new AlertDialog.Builder(SyncActivity.this);
                builderDel.setCancelable(false).setTitle("Ștergere date locale")
                        .setPositiveButton("Confirmare", new DialogInterface.OnClickListener() {
                            // Order of clearing: the Fill detail tables (audit, mentenanțe,
                            // ingrediente, selecții, contoare) go before FillMaster.
                            // Selecții-Produse and Contoare selecții go before Selecții and
                            // Produse, and Aparate Plin and Aparate go before Tip aparate. Keep
                            // this order when adding tables.
                            public void onClick(DialogInterface dialog, int which) {
                                // No delete here is wrapped in a try. If one throws, the tables
                                // after it keep their rows, and the Date locale șterse toast is
                                // not shown.
                                FillAuditController fillAudit = new FillAuditController();
                                fillAudit.delete();
                                FillMentenanteController fillMentenante = new FillMentenanteController();
                                fillMentenante.delete();
                                FillIngredienteController fillIngrediente = new FillIngredienteController();
                                fillIngrediente.delete();
                                FillSelectiiController fillSelectii = new FillSelectiiController();
                                fillSelectii.delete();
                                FillContoareController fillContoare = new FillContoareController();
                                fillContoare.delete();
                                FillMasterController fillController = new FillMasterController();
                                fillController.delete();
                                SelectiiProduseController selectiiProduse = new SelectiiProduseController();
                                selectiiProduse.delete();
                                ContoareSelectiiController contoareSelectii = new ContoareSelectiiController();
                                contoareSelectii.delete();
                                SelectiiController selectii = new SelectiiController();
                                selectii.delete();
                                ContoareAparateController contoareAparate = new ContoareAparateController();
                                contoareAparate.delete();
                                ProduseController produse = new ProduseController();
                                produse.delete();
                                IngredienteController ingrediente = new IngredienteController();
                                ingrediente.delete();
                                AparatePlinController aparatePlin = new AparatePlinController();
                                aparatePlin.delete();
                                AparateController aparate = new AparateController();
                                aparate.delete();
                                AparateTipController aparateTip = new AparateTipController();
                                aparateTip.delete();
                                RuteController rute = new RuteController();
                                rute.delete();
                                LocatiiController locatii = new LocatiiController();
                                locatii.delete();
                                MentenanteController mentenante = new MentenanteController();
                                mentenante.delete();
                                AuditController audit = new AuditController();
                                audit.delete();
                                // Reached only when every delete above has returned normally.
                                // Parametrii and Zile are not in this list, so the parameter table
                                // that the backup reads filler_id from survives the wipe.
                                Toast.makeText(MainApplication.getContext(), "Date locale șterse!",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                builderDel.setNeutralButton("Renunțare", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                    }
                });
                AlertDialog dialogUpl = builderDel.create();
                dialogUpl.show();
            }
        });

        // Seeds Parametrii and Zile from the controllers' JSON sample data. Each sits in its own
        // try, so a Parametrii failure still lets Zile load.
        btnConfigIni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SyncActivity.this);
                builder.setCancelable(false).setTitle("Configurația inițială")
                        .setPositiveButton("Confirmare", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int i) {

                                ParametriiController parametriiController = new ParametriiController();
                                try {
                                    // Parametrii is emptied first so the insert replaces the
                                    // parameters rather than adding to them. If delete throws, the
                                    // insert is skipped and the Parametrii toast is shown.
                                    parametriiController.delete();
                                    parametriiController.insertBulkSampleDataFromJSON();
                                } catch (Exception e) {
                                    Toast.makeText(MainApplication.getContext(), "Nu am putut actualizare tabela Parametrii!",
                                            Toast.LENGTH_SHORT).show();
                                }
                                ZileController zileController = new ZileController();
                                try {
                                    zileController.insertBulkSampleDataFromJSON();
                                } catch (Exception e) {
                                    Toast.makeText(MainApplication.getContext(), "Nu am putut actualizare tabela Zile!",
                                            Toast.LENGTH_SHORT).show();
                                }

                            }
                        }).setNeutralButton("Renunțare", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                    }
                });
                AlertDialog dialogSync = builder.create();
                dialogSync.show();

            }
        });

        // Zips the app's database file with a password into the app-specific external Downloads
        // folder, then opens a share chooser with the archive attached and a fixed recipient and
        // subject.
        btnBkupSD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SyncActivity.this);
                builder.setCancelable(false).setTitle("Trimit date locale:")
                        .setPositiveButton("Confirmare", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int i) {

                                // Created outside the try but used only inside it, to put
                                // filler_id into both the file name and the mail subject.
                                ParametriiController parametriiController = new ParametriiController();
                                try {
                                    // format yyyyMMddHHmmss
                                    Date c = Calendar.getInstance().getTime();
                                    // The year-first pattern with 24-hour HH gives a fixed
                                    // 14-digit stamp, so archive names sort in creation order and
                                    // two backups share a name only if made within the same
                                    // second.
                                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                                    String timeStamp = df.format(c);

                                    // The name is ZEN_, then the filler_id value, an underscore
                                    // and the stamp. The same string goes to zip and to
                                    // FileProvider, so both refer to one file. getExternalFilesDir
                                    // returns null when shared storage is unavailable; toString
                                    // then throws, and the catch shows the failure toast.
                                    String zipfile = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/ZEN_"
                                            + parametriiController.getValoare("filler_id") + "_" + timeStamp;
                                    // getDatabasePath resolves the name under the app's databases
                                    // directory and returns the path whether or not the file
                                    // exists yet.
                                    String dbfile = getDatabasePath(DatabaseHelper.getDatabaseFileName()).getPath();
                                    Log.d("fisDB",dbfile);
                                    String pass="ZIP_PASSWORD_PLACEHOLDER";
                                    String senderEmail = "support@vending.example";
                                    ZipArchive zipArchive = new ZipArchive();
                                    // Compresses the database file into zipfile using pass. If zip
                                    // throws, no Uri or intent is built and only the failure toast
                                    // appears.
                                    zipArchive.zip(dbfile, zipfile, pass);
                                    // A file:// Uri may not leave the app (targetSdk 24 and up), so the
                                    // sending app gets a content Uri from the app's FileProvider.
                                    Uri uri = FileProvider.getUriForFile(SyncActivity.this,
                                            getPackageName() + ".fileprovider", new File(zipfile));
                                    Log.d("uri", String.valueOf(uri));
                                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                    // A wildcard type lets any app that accepts ACTION_SEND with a
                                    // stream appear in the chooser, not only mail clients.
                                    emailIntent.setType("*/*");
                                    // Lets the receiving app read the content Uri for this share.
                                    // Without the grant, it cannot open the attachment.
                                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // EXTRA_EMAIL expects a String array of recipients, hence the
                                    // one-element array.
                                    String[] to = {senderEmail};
                                    emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                                    // the attachment
                                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    // the mail subject (for e-mail clients)
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                            "ZEN " + parametriiController.getValoare("filler_id") + " Asistenta FilleRepo");
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Asistență CoffeeRepo ");
                                    // createChooser makes the user pick the sending app each time
                                    // instead of using a remembered default.
                                    startActivity(Intent.createChooser(emailIntent, "Trimit date pentru asistență..."));

                                } catch (Exception e) {
                                    // One toast covers every failure in the block: storage, the
                                    // filler_id lookup, zip, FileProvider rejecting a path outside
                                    // its configured roots, or starting the chooser.
                                    Toast.makeText(MainApplication.getContext(), "Nu am putut trimte datele pentru asistență ",
                                            Toast.LENGTH_SHORT).show();
                                }

                            }
                        }).setNeutralButton("Renunțare", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                    }
                });
                AlertDialog dialogSync = builder.create();
                dialogSync.show();

            }
        });
    }

}
