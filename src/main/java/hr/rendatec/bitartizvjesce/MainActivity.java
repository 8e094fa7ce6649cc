/*
 * Keeps a list of venues, each with an external and a local server address, fetches financial
 * reports or live open-table data from the chosen venue over HTTP, and draws the answer as rows in
 * scrolling layouts. Six screens sit in one ViewFlipper: venue list (0), report display (1), venue
 * form (2), report type choice (3), settings (4) and live view (5), and navigation works by
 * switching the displayed child. Choosing a venue copies its addresses into the master address
 * fields; kreni or kreniLive build a URL from those and start a background job, which on a
 * connection error switches the master address to the local one and retries once. The JSON answer
 * is parsed into shared fields by uJson or uLiveJson, and each report method reads those fields
 * and rebuilds the report layout. Venues are stored by Java serialization in objekt.ini, and the
 * semicolon text file kase.ini is imported when that read fails.
 */
package hr.rendatec.bitartizvjesce;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All UI and network state lives in fields, so call order matters: a venue must be chosen, which
 * sets the master address, before kreni runs, and uJson must have run before any report method,
 * because those read firma, izvjescePodaci and the distinct key lists that uJson fills.
 */
public class MainActivity extends AppCompatActivity {

    int brojSpremljenihObjekata;
    InputMethodManager imm;
    /**
     * Parsed pieces of the last server answer. ClearJSON nulls them before each request, and uJson
     * or uLiveJson sets them from the reply.
     */
    JSONObject mainJsonObject;
    JSONObject firma;
    JSONObject izvjesceJSON;
    /**
     * Rows of the financial report (IzvjData). The spinner handler does nothing while this is
     * null, which is how a failed or pending fetch keeps the report entries inert.
     */
    JSONArray izvjescePodaci;

    JSONObject OtvStoloviJSON;
    JSONArray OtvStoloviData;

    /**
     * Arrays behind spinner entries 6, 7 and 8. uJson sets the last two to empty arrays when the
     * answer lacks them, so those reports then draw only the header.
     */
    private JSONArray IzvjSNRBData;
    private JSONArray IzvjTRacData;
    private JSONArray IzvjArtData;

    LayoutInflater inflater;
    String headerPodaci;
    Button botunSpremiNovuKasu;
    Button botunDodajNovuKasu;
    Button botunFinDnevno;
    Button botunFinPeriod;
    Button btnOtvStolovi;
    Button botunZavrsiUredivanjeKasa;
    Button botunKreni;
    Button botunUredjivanjeKasa;
    /**
     * kase.ini holds the older semicolon text format and objekt.ini the serialized venue list;
     * stvoriFile creates all four names as empty files at start.
     */
    String fileAdresaSpajanja = "adresa.txt";
    String fileAdresaSpajanjaLokalno = "adrlok.txt";
    String fileKase ="kase.ini";
    String fileObjekt = "objekt.ini";

    /**
     * Distinct values of the grouping columns of IzvjData, in first-seen order. uJson rebuilds
     * them for each answer, and the grouped reports create one bucket per entry.
     */
    ArrayList<String> listaKonobara;
    ArrayList<String> listaKasa;
    ArrayList<String> listaNplcTip;
    ArrayList<String> listaNplcIme;
    ArrayList<String> listaGrpArt;

    private ListView lytDodaj;

    ConstraintLayout prikazView;
    ConstraintLayout izborIzvjescaView;
    ConstraintLayout postavkeView;
    ConstraintLayout izborKaseView;
    ConstraintLayout dodavanjeKaseView;
    ConstraintLayout prikazLiveView;

    /**
     * Venue list, written to disk as a whole after every add, edit or delete. After a delete each
     * object's id equals its position, because the delete handler renumbers them.
     */
    ArrayList<Objekt> listaObjekata;
    ViewFlipper flipper;
    /**
     * True for a single-day report, where the date dialog shows one picker and D1 equals D2; false
     * for a period with separate start and end dates.
     */
    boolean boolDnevno;
    /**
     * The master pair is what requests use. It starts as the external pair when a venue is chosen,
     * a job switches it to the local pair after a connection error, and the catch-all branches of
     * uJson and uLiveJson set it back to external.
     */
    String adresaSpajanjaString, adresaSpajanjaPortString,
            adresaSpajanjaLokalnoString, adresaSpajanjaLokalnoPortString,
            adresaSpajanjaMasterString, adresaSpajanjaMasterPortString;

    /**
     * Venue being edited, or null when the form adds a new one; spremiNovuKasu uses this to choose
     * between updating by id and appending.
     */
    Objekt privremeniObjekt;
    EditText txtVanjskaAdresa;
    EditText txtVanjskaAdresaPort;
    EditText txtLokalnaAdresa;
    EditText txtLokalnaAdresaPort;
    EditText txtNazivKase;

    private ObjektAdapter oAdapter;

    /**
     * Chosen dates as yyyyMMdd strings, kept in fields so ispitajIUKreni can send them again
     * without reopening the dialog.
     */
    String reversedDateOd;
    String reversedDateDo;

    int danOd;
    int mjesecOd;
    int godinaOd;
    int danDo;
    int mjesecDo;
    int godinaDo;
    /**
     * Whether the fallback to the local address has already been tried. After onCreate it is set
     * only by the jobs and cleared only by the catch-all branches of uJson and uLiveJson.
     */
    boolean lokalno;
    boolean pokusaj2;
    boolean uredjivanjeKasa;

    @Override
    public void onBackPressed() {
        // Back never goes straight to the system; izlaz decides by the current screen whether to
        // ask, clear or switch.
        izlaz();
    }

    Spinner dynamicSpinner;
    ArrayList<String> izvFinDnevno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        setContentView(R.layout.activity_main);
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        try {
            // Hides the toolbar title. The try keeps a missing action bar, for which
            // requireNonNull throws, from stopping startup.
            Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            Log.d("TAGggggaagaga", "getSupportActionBar FAILED");
        }


        // Must run before the loading below, because the fallback branch calls
        // flipper.setDisplayedChild and needs the screens in place.
        postaviView();

        boolDnevno = true;
        lokalno = false;
        pokusaj2 = false;
        uredjivanjeKasa = false;
        listaObjekata = new ArrayList<>();

        stvoriFile(fileAdresaSpajanja);
        stvoriFile(fileAdresaSpajanjaLokalno);
        stvoriFile(fileKase);
        stvoriFile(fileObjekt);

        try {
            // Tries the serialized list first. On a first start stvoriFile has just created an
            // empty objekt.ini, so reading it fails and ucitajIzFileObjekte throws; the text file
            // kase.ini is then imported and written back as objekt.ini, so the next start reads
            // the serialized form directly.
            listaObjekata = ucitajIzFileObjekte(fileObjekt);
            Log.d("TAGggggaagaga", "Ucitan file Objekt");
        }catch (Exception e){
            Log.d("TAGggggaagaga", "NIJE Ucitan file Objekt");
            try {
                listaObjekata = ucitajIzFileObjekteTekst(fileKase);
                upisiUObjektFile(fileObjekt, listaObjekata, MODE_PRIVATE);
                Log.d("TAGUUUUUUUUUUU u u u u ", "ucitan file Tekst");
            }catch (NullPointerException nullEx) {
                Log.d("TAGUUUUUUUUUUU u u u u ", "NIJE ucitan file Tekst");
                flipper.setDisplayedChild(2);
            }
        }

        dynamicSpinner = findViewById(R.id.spnIzborIzvjesca);

        izvFinDnevno = new ArrayList<String>();

        // Positions here must match the switch cases in the listener below: 0 is the prompt and 1
        // to 8 are the reports, so inserting an entry shifts every case after it.
        izvFinDnevno.add("--Izaberi tip izvješća--");
        izvFinDnevno.add("Promet");
        izvFinDnevno.add("Po konobarima");
        izvFinDnevno.add("Po grupama artikala");
        izvFinDnevno.add("Po načinima plaćanja");
        izvFinDnevno.add("Po kasama");
        izvFinDnevno.add("Kontrola stor. narudžbi");
        izvFinDnevno.add("Kontrola blagajnika");
        izvFinDnevno.add("Prodani artikli");

        ArrayAdapter<String> dynamicSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, izvFinDnevno);
        dynamicSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dynamicSpinner.setAdapter(dynamicSpinnerAdapter);

        dynamicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Nothing is drawn until uJson has stored IzvjData. Position 0, the prompt,
                // matches no case, so selecting it leaves the current content.
                if (izvjescePodaci != null) {
                    switch (position) {
                        case 1:
                            try {
                                // Only this case clears the layout and adds the header itself,
                                // because promet only appends; the other report methods clear and
                                // add the header on their own.
                                LinearLayout lytIzvjesce = findViewById(R.id.lytIzvjesce);
                                lytIzvjesce.removeAllViews();
                                headerZaIspis(firma);
                                promet(izvjescePodaci, "PROMET");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            try {
                                poKonobarima(izvjescePodaci);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 3:
                            try {
                                poGrpArtikala(izvjescePodaci);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 4:
                            try {
                                poNacinimaPlacanja(izvjescePodaci);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 5:
                            try {
                                poKasama(izvjescePodaci);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 6:
                            try {
                                poIzvjSNRB(IzvjSNRBData);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 7:
                            // Reuses the renderer of case 6, so IzvjTRacData rows need the same
                            // Konobar, KonSif and Iznos fields.
                            try {
                                poIzvjSNRB(IzvjTRacData);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 8:
                            try {
                                poIzvjProdArt(IzvjArtData);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        lytDodaj = findViewById(R.id.lytZaDodavanjeKase);
        // Created after loading so it receives the list read from disk. The anonymous subclass
        // supplies the row actions, and each action receives the tapped row's position.
        oAdapter  = new ObjektAdapter(this,listaObjekata,uredjivanjeKasa){
            @Override
            protected void txtNazivOnClickEvent(int position) {
                    // Selecting a venue copies its four address values into the request fields,
                    // starts the master pair as the external one, and opens the report type screen
                    // (3).
                    privremeniObjekt = listaObjekata.get(position);
                    Log.d("TEST", String.valueOf(position));
                    Log.d("TEST aaaaaaaaAAAAAAAA", privremeniObjekt.getNaziv());

                    adresaSpajanjaString = privremeniObjekt.getAdresaVanjska();
                    adresaSpajanjaPortString = privremeniObjekt.getAdresaVanjskaPort();
                    adresaSpajanjaLokalnoString = privremeniObjekt.getAdresaLokal();
                    adresaSpajanjaLokalnoPortString = privremeniObjekt.getAdresaLokalPort();
                    adresaSpajanjaMasterString = adresaSpajanjaString;
                    adresaSpajanjaMasterPortString = adresaSpajanjaPortString;
                    Log.d("TEST aaaaaaaaAAAAAAAA", adresaSpajanjaString);
                    flipper.setDisplayedChild(3);
            }

            @Override
            public void buttonIzbrisiOnClickEvent(int position) {
                Log.d("BUTTON_Izbrisi", String.valueOf(position));

                String poruka = "Jeste li sigurni da želite obrisati objekt '" + listaObjekata.get(position).getNaziv() + "'";

                // Removal happens only on Da; Ne just closes the dialog and changes nothing.
                AlertDialog.Builder bldDijalog = new AlertDialog.Builder(MainActivity.this);
                bldDijalog.setTitle("Brisanje objekta");
                bldDijalog.setMessage(poruka);
                bldDijalog.setPositiveButton("Da", (dialog, which) ->{
                    listaObjekata.remove(position);
                    // Renumbering keeps every id equal to its position, which spremiNovuKasu
                    // relies on for the next id: with ids 0, 1, 2 and row 1 removed, the rest
                    // become 0 and 1, and a new venue then gets 1 + 1 = 2.
                    int index = 0;
                    for (Objekt obj: listaObjekata) {
                        obj.setObjektId(index);
                        index++;
                    }
                    upisiUObjektFile(fileObjekt,listaObjekata,MODE_PRIVATE);
                    notifyDataSetChanged();
                });
                bldDijalog.setNegativeButton("Ne", null);
                bldDijalog.show();
            }

            @Override
            public void buttonUrediClickEvent(int position) {
                Log.d("BUTTON_uredi", String.valueOf(position));
                // Keeping a reference to the chosen venue makes spremiNovuKasu update it by id
                // instead of appending a copy.
                privremeniObjekt  = oAdapter.getItem(position);
                podesiZaUredivanjeKase(privremeniObjekt);
                flipper.setDisplayedChild(2);

            }
        };
        lytDodaj.setAdapter(oAdapter);
        botunKreni = findViewById(R.id.btnKreni);
        // Clears the previous report before the date dialog opens. boolDnevno keeps whatever the
        // last daily or period button set.
        botunKreni.setOnClickListener(view -> {
            LinearLayout lytIzvjesce = findViewById(R.id.lytIzvjesce);
            lytIzvjesce.removeAllViews();
            postaviDatume();
        });
        botunFinDnevno = findViewById(R.id.btnFinDnevno);
        botunFinPeriod = findViewById(R.id.btnFinPeriod);
        btnOtvStolovi = findViewById(R.id.btnOtvStolovi);

        botunFinDnevno.setOnClickListener(view -> {
            boolDnevno = true;
            postaviDatume();
        });
        botunFinPeriod.setOnClickListener(view -> {
            boolDnevno = false;
            postaviDatume();
        });
        btnOtvStolovi.setOnClickListener(view -> {
            // The live request sends no dates; boolDnevno is only set back to daily for the next
            // date dialog.
            boolDnevno = true;
            getLiveData();
        });

        botunDodajNovuKasu = findViewById(R.id.btnNovaKasa);
        botunDodajNovuKasu.setOnClickListener(view -> {
            pocistiPoljaUnosa();
            // Clearing privremeniObjekt makes the next save append a new venue instead of
            // overwriting the last one edited.
            privremeniObjekt = null;
            flipper.setDisplayedChild(2);
        });

        botunSpremiNovuKasu = findViewById(R.id.btnSpremiKasu);
        botunSpremiNovuKasu.setOnClickListener(view ->{
            // Saving writes the list to disk and clears the form; the soft keyboard of the form is
            // then hidden before returning to the venue list, and the list redraws.
            spremiNovuKasu();
            imm.hideSoftInputFromWindow(flipper.getCurrentView().getWindowToken(), 0);
            flipper.setDisplayedChild(0);
            oAdapter.notifyDataSetChanged();
        });

        botunZavrsiUredivanjeKasa = findViewById(R.id.btnZavrsiUredivanjeKasa);
        // Leaves edit mode: restores the add and edit buttons and hides the per-row controls
        // again.
        botunZavrsiUredivanjeKasa.setOnClickListener(view -> {
            botunUredjivanjeKasa.setVisibility(View.VISIBLE);
            botunDodajNovuKasu.setVisibility(View.VISIBLE);
            botunZavrsiUredivanjeKasa.setVisibility(View.GONE);
            oAdapter.setVidljivi(false);
            lytDodaj.invalidateViews();
        });
        botunUredjivanjeKasa = findViewById(R.id.btnUrediKase);
        // Edit mode swaps the visible buttons and tells the adapter to show its per-row controls.
        // invalidateViews redraws rows already on screen, which would otherwise keep their old
        // look.
        botunUredjivanjeKasa.setOnClickListener(view -> {
            botunUredjivanjeKasa.setVisibility(View.GONE);
            botunDodajNovuKasu.setVisibility(View.GONE);
            botunZavrsiUredivanjeKasa.setVisibility(View.VISIBLE);
            oAdapter.setVidljivi(true);
            lytDodaj.invalidateViews();
        });
    }

    /**
     * Run before every request, so a failed or partial answer never leaves the previous report's
     * data for the spinner or the live view to draw.
     */
    private void ClearJSON(){
        firma = null;
        mainJsonObject = null;
        izvjesceJSON = null;
        OtvStoloviJSON = null;
        izvjescePodaci = null;
        OtvStoloviData = null;
        IzvjSNRBData = null;
        IzvjTRacData = null;
        IzvjArtData = null;
    }

    /**
     * The child indices set here are the screen numbers used by every setDisplayedChild call and
     * by izlaz, so the insertion order must stay as it is. Views are inflated without attaching
     * and then added at fixed positions.
     */
    public void postaviView(){
        LayoutInflater inflater = LayoutInflater.from(this);
        flipper = findViewById(R.id.flipperView);
        prikazView = (ConstraintLayout) inflater.inflate(R.layout.prikaz, flipper, false);
        izborIzvjescaView = (ConstraintLayout) inflater.inflate(R.layout.izbor_tipa_izvjesca, flipper, false);
        postavkeView = (ConstraintLayout) inflater.inflate(R.layout.postavke, flipper, false);
        izborKaseView = (ConstraintLayout) inflater.inflate(R.layout.izbor_objekta, flipper, false);
        dodavanjeKaseView = (ConstraintLayout) inflater.inflate(R.layout.dodaj_objekt, flipper, false);
        prikazLiveView = (ConstraintLayout) inflater.inflate(R.layout.live_layout, flipper, false);

        flipper.addView(izborKaseView,0);
        flipper.addView(prikazView,1);
        flipper.addView(dodavanjeKaseView,2);
        flipper.addView(izborIzvjescaView,3);
        flipper.addView(postavkeView,4);
        flipper.addView(prikazLiveView,5);
    }

    /**
     * Looks the form fields up on each call, since they live in the inflated form screen. Ports go
     * back to the default port string resource, not to empty text.
     */
    private void pocistiPoljaUnosa(){
        txtNazivKase = findViewById(R.id.edtNazivKase);
        txtVanjskaAdresa = findViewById(R.id.edtAdresaSpajanja);
        txtVanjskaAdresaPort = findViewById(R.id.edtAdresaSpajanjaPort);
        txtLokalnaAdresa = findViewById(R.id.edtAdresaSpajanjaLokal);
        txtLokalnaAdresaPort = findViewById(R.id.edtAdresaSpajanjaLokalPort);

        txtNazivKase.setText("");
        txtVanjskaAdresa.setText("");
        txtLokalnaAdresa.setText("");
        txtVanjskaAdresaPort.setText(R.string.def_port);
        txtLokalnaAdresaPort.setText(R.string.def_port);
    }

    /**
     * Fills the form with the venue's stored values; the caller then shows screen 2.
     */
    private void podesiZaUredivanjeKase(Objekt objekt){
        brojSpremljenihObjekata++;
        txtNazivKase = findViewById(R.id.edtNazivKase);
        txtVanjskaAdresa = findViewById(R.id.edtAdresaSpajanja);
        txtVanjskaAdresaPort = findViewById(R.id.edtAdresaSpajanjaPort);
        txtLokalnaAdresa = findViewById(R.id.edtAdresaSpajanjaLokal);
        txtLokalnaAdresaPort = findViewById(R.id.edtAdresaSpajanjaLokalPort);


        txtNazivKase.setText(objekt.getNaziv());
        txtVanjskaAdresa.setText(objekt.getAdresaVanjska());
        txtVanjskaAdresaPort.setText(objekt.getAdresaVanjskaPort());
        txtLokalnaAdresa.setText(objekt.getAdresaLokal());
        txtLokalnaAdresaPort.setText(objekt.getAdresaLokalPort());

    }

    /**
     * Updates the venue whose id matches privremeniObjekt, or appends a new one when there is no
     * edited venue or no id matches. A new id is the last element's id plus one, or 0 for an empty
     * list. Field text is stored as typed, empty strings included; afterwards the whole list is
     * rewritten to objekt.ini and the form is reset.
     */
    public void spremiNovuKasu(){

        txtNazivKase = findViewById(R.id.edtNazivKase);
        txtVanjskaAdresa = findViewById(R.id.edtAdresaSpajanja);
        txtVanjskaAdresaPort = findViewById(R.id.edtAdresaSpajanjaPort);
        txtLokalnaAdresa = findViewById(R.id.edtAdresaSpajanjaLokal);
        txtLokalnaAdresaPort = findViewById(R.id.edtAdresaSpajanjaLokalPort);

        String naziv = txtNazivKase.getText().toString();
        String adresaVanjska = txtVanjskaAdresa.getText().toString();
        String adresaVanjskaPort = txtVanjskaAdresaPort.getText().toString();
        String adresaLokal= txtLokalnaAdresa.getText().toString();
        String adresaLokalPort = txtLokalnaAdresaPort.getText().toString();
        boolean spremljen = false;
        if (privremeniObjekt != null){
            for (Objekt obj: listaObjekata) {
                if (obj.getObjektId() == privremeniObjekt.getObjektId()){
                    Log.d("Priv OBJ ASLKASLKDJ", String.valueOf(obj.getObjektId()));
                    obj.setAdresaLokal(adresaLokal);
                    obj.setAdresaLokalPort(adresaLokalPort);
                    obj.setAdresaVanjska(adresaVanjska);
                    obj.setAdresaVanjskaPort(adresaVanjskaPort);
                    obj.setNaziv(naziv);
                    spremljen = true;
                }
            }
        }

        if(!spremljen) {
            int uindexid = 0;
            if (listaObjekata.size() > 0) {
                uindexid = listaObjekata.get(listaObjekata.size() - 1).getObjektId() + 1;
            }
            // Constructor order is id, name, external address, local address, external port, local
            // port, then the fixed type "K": both addresses come before both ports.
            Objekt uObjekt = new Objekt(uindexid, naziv, adresaVanjska, adresaLokal, adresaVanjskaPort, adresaLokalPort, "K");

            listaObjekata.add(uObjekt);

            brojSpremljenihObjekata++;
        }
        // Reset so that a following save does not overwrite this venue.
        privremeniObjekt = null;

       upisiUObjektFile(fileObjekt, listaObjekata, MODE_PRIVATE);

       pocistiPoljaUnosa();
    }

    /**
     * Shows a dialog with one date picker for a daily report or two for a period. On OK the chosen
     * dates are stored as yyyyMMdd strings and the request starts.
     */
    public void postaviDatume(){
        Dialog d = new Dialog(MainActivity.this);
        View cL = View.inflate(MainActivity.this, R.layout.popup_datum, null);

        DatePicker dtpOd = cL.findViewById(R.id.dtpPopupDateOd);
        DatePicker dtpDo = cL.findViewById(R.id.dtpPopupDateDo);
        View txtOd  = cL.findViewById(R.id.txtLabelDatumOd);
        View txtDo = cL.findViewById(R.id.txtLabelDatumDo);

        if (boolDnevno) {
            dtpDo.setVisibility(View.GONE);
            txtOd.setVisibility(View.GONE);
            txtDo.setVisibility(View.GONE);
        }else{
            dtpDo.setVisibility(View.VISIBLE);
            txtOd.setVisibility(View.VISIBLE);
            txtDo.setVisibility(View.VISIBLE);
        }


        cL.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        d.setTitle("Odabir datuma");

        Button dOk = cL.findViewById(R.id.btnDatumOK);
        dOk.setOnClickListener(view -> {
            // DatePicker months are 0-based, like Calendar.set, so they pass straight through, and
            // January becomes 01 in the formatted string. The end picker is read even when hidden,
            // but in daily mode its value is replaced by the start date.
            danOd = dtpOd.getDayOfMonth();
            mjesecOd = dtpOd.getMonth();
            godinaOd = dtpOd.getYear();
            danDo = dtpDo.getDayOfMonth();
            mjesecDo = dtpDo.getMonth();
            godinaDo= dtpDo.getYear();

            Calendar cal1 = Calendar.getInstance();
            cal1.set(godinaOd, mjesecOd, danOd);
            Calendar cal2 = Calendar.getInstance();
            cal2.set(godinaDo, mjesecDo, danDo);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
            reversedDateOd = sdf.format(cal1.getTime());
            if (boolDnevno){
                reversedDateDo = reversedDateOd;
            }else{
                reversedDateDo = sdf.format(cal2.getTime());
            }
            Log.d("reversed datexxxxxx:", reversedDateOd);

            ispitajIUKreni();
            d.dismiss();
        });
        Button dNo = cL.findViewById(R.id.btnDatumOdustani);
        dNo.setOnClickListener(view -> d.dismiss());

        d.setContentView(cL);
        d.show();

    }

    /**
     * Checks that dates were chosen, then starts the request. The local retry in IzvjesceJob
     * also calls this so it reuses the stored dates.
     */
    public void ispitajIUKreni(){
        // In period mode both dates must be set; in daily mode only the start date is needed, and
        // it is sent as both D1 and D2.
        if (!boolDnevno) {
             if(reversedDateOd == null){
                Toast.makeText(this,"Nije postavljen početni datum", Toast.LENGTH_LONG).show();
            }else if (reversedDateDo == null) {
                Toast.makeText(this,"Nije postavljen krajnji datum", Toast.LENGTH_LONG).show();
            }else {
                 kreni(reversedDateOd, reversedDateDo);
            }
        }else{
             if(reversedDateOd == null){
                 Toast.makeText(this,"Nije postavljen datum", Toast.LENGTH_LONG).show();
             }else {
                 kreni(reversedDateOd, reversedDateOd);
             }
        }
    }

    public void kreni(String datumOd, String datumDo){
        ClearJSON();

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http")
                .encodedAuthority(adresaSpajanjaMasterString + ":" + adresaSpajanjaMasterPortString)
                .appendPath("root")
                .appendPath("FinIzvj3")
                .appendQueryParameter("D1", datumOd)
                .appendQueryParameter("D2", datumDo);
        String url = builder.build().toString();
        Log.d("ULR URL URL", "kreni: " + url);
        // Each call makes a new job, because an AsyncTask instance can execute only once.
        new IzvjesceJob(this).execute(url);
    }

    public void getLiveData(){
        kreniLive();
     }

    /**
     * Follows the same address rules as kreni but adds no query parameters. LiveJob also calls it
     * for its local retry.
     */
    public void kreniLive(){

        ClearJSON();

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http")
                .encodedAuthority(adresaSpajanjaMasterString + ":" + adresaSpajanjaMasterPortString)
                .appendPath("root")
                .appendPath("LiveOtvStolovi");

        String url = builder.build().toString();
        Log.d("ULR URL URL", "kreni: " + url);
        new LiveJob(this).execute(url);
    }


    /**
     * Fetches the report body on a background thread and hands it to uJson on the UI thread. It
     * holds the activity only weakly, so a finished activity is not kept alive, and shows a
     * blocking progress dialog for the duration.
     */
    public static class IzvjesceJob extends AsyncTask<String, Void, String>{

        public String result = null;
        AlertDialog alertDialog;
        private final WeakReference<MainActivity> mActivityRef;
        public static final String REQUEST_METHOD = "GET";
        /**
         * Read timeout 150000 ms (150 s), connect timeout 10000 ms (10 s).
         */
        public static final int READ_TIMEOUT = 150000;
        public static final int CONNECTION_TIMEOUT = 10000;
        private boolean uLokalno = false;

        public IzvjesceJob(MainActivity activity) {
            mActivityRef = new WeakReference<>(activity);
            alertDialog = new AlertDialog.Builder(activity).create();
        }

        @Override
        protected String doInBackground(String... strings){
            String stringUrl = strings[0];
            HttpURLConnection connection = null;
            try {
                //Create a URL object holding our url
                URL myUrl = new URL(stringUrl);
                //Create a connection
                connection = (HttpURLConnection) myUrl.openConnection();
                //Set methods and timeouts
                connection.setRequestMethod(REQUEST_METHOD);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMEOUT);

                //Connect to our url
                connection.connect();
                //Create a new InputStreamReader
                InputStreamReader streamReader = new InputStreamReader(
                        connection.getInputStream());
                //Create a new buffered reader and String Builder
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                //Check if the line we are reading is not null
                String inputStr;
                // Lines are joined without separators; JSON needs no line breaks between tokens.
                while ((inputStr = reader.readLine()) != null) {
                    stringBuilder.append(inputStr);
                }
                //Close our InputStream and Buffered reader
                reader.close();
                streamReader.close();
                connection.disconnect();
                //Set our result equal to our stringBuilder
                result = stringBuilder.toString();
                Log.d("REZULTAT  IIIIII UUUUU", "doInBackground: " + result);
            } catch (MalformedURLException malformedEx) {
                malformedEx.printStackTrace();
            } catch (IOException e) {
                // Any I/O error, a connect or read timeout included, switches the master pair to
                // the local address. The switch happens on the worker thread, before onPostExecute
                // decides whether to retry.
                if (mActivityRef.get() != null) {
                    mActivityRef.get().adresaSpajanjaMasterString = mActivityRef.get().adresaSpajanjaLokalnoString;
                    mActivityRef.get().adresaSpajanjaMasterPortString = mActivityRef.get().adresaSpajanjaLokalnoPortString;
                    uLokalno = true;
                }
            } finally {
                // Also releases the connection and its stream when reading failed part way.
                if (connection != null) connection.disconnect();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            if (mActivityRef.get() != null) {
                // The retry runs at most once per lokalno cycle. The new job is asynchronous, so
                // lokalno is already true when its own onPostExecute runs, and a second failure
                // goes to uJson with a null result, which ends in one of uJson's catch branches.
                if (uLokalno && mActivityRef.get().lokalno == false) {
                    mActivityRef.get().ispitajIUKreni();
                    mActivityRef.get().lokalno = true;
                } else {
                    // The report screen (1) is shown even when parsing failed; the spinner then
                    // does nothing because izvjescePodaci stays null.
                    mActivityRef.get().uJson(s);
                    mActivityRef.get().flipper.setDisplayedChild(1);
                }
            }
            // Dismissed on every path; a retry job creates and shows its own dialog.
            alertDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. The dialog cannot be cancelled, so it
            // stays up until onPostExecute.
            if (mActivityRef.get() != null) {
                View popUpView = mActivityRef.get().getLayoutInflater().inflate(R.layout.popup_layout, null);
                alertDialog.setView(popUpView);
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        }
    }

    /**
     * Same fetch and fallback as IzvjesceJob, for the live open-tables data. The result is
     * drawn on screen 5.
     */
    public static class LiveJob extends AsyncTask<String, Void, String>{

        public String result = null;
        AlertDialog alertDialog;
        private final WeakReference<MainActivity> mActivityRef;
        public static final String REQUEST_METHOD = "GET";
        public static final int READ_TIMEOUT = 150000;
        public static final int CONNECTION_TIMEOUT = 10000;
        private boolean uLokalno = false;

        public LiveJob(MainActivity activity) {
            mActivityRef = new WeakReference<>(activity);
            alertDialog = new AlertDialog.Builder(activity).create();
        }

        @Override
        protected String doInBackground(String... strings){
            String stringUrl = strings[0];
            HttpURLConnection connection = null;
            try {
                //Create a URL object holding our url
                URL myUrl = new URL(stringUrl);
                //Create a connection
                connection = (HttpURLConnection) myUrl.openConnection();
                //Set methods and timeouts
                connection.setRequestMethod(REQUEST_METHOD);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMEOUT);

                //Connect to our url
                connection.connect();
                //Create a new InputStreamReader
                InputStreamReader streamReader = new InputStreamReader(
                        connection.getInputStream());
                //Create a new buffered reader and String Builder
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                //Check if the line we are reading is not null
                String inputStr;
                while ((inputStr = reader.readLine()) != null) {
                    stringBuilder.append(inputStr);
                }
                //Close our InputStream and Buffered reader
                reader.close();
                streamReader.close();
                connection.disconnect();
                //Set our result equal to our stringBuilder
                result = stringBuilder.toString();
                Log.d("REZULTAT  IIIIII UUUUU", "doInBackground: " + result);
            } catch (MalformedURLException malformedEx) {
                malformedEx.printStackTrace();
            } catch (IOException e) {
                if (mActivityRef.get() != null) {
                    // Same switch to the local pair as in IzvjesceJob; kreniLive then builds its
                    // retry URL from these fields.
                    mActivityRef.get().adresaSpajanjaMasterString = mActivityRef.get().adresaSpajanjaLokalnoString;
                    mActivityRef.get().adresaSpajanjaMasterPortString = mActivityRef.get().adresaSpajanjaLokalnoPortString;
                    uLokalno = true;
                }
            } finally {
                // Also releases the connection and its stream when reading failed part way.
                if (connection != null) connection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            if (mActivityRef.get() != null) {
                // Same one-time fallback as IzvjesceJob, but the retry repeats the live
                // request, which needs no dates.
                if (uLokalno && !mActivityRef.get().lokalno) {
                    mActivityRef.get().kreniLive();
                    mActivityRef.get().lokalno = true;
                } else {
                    // If uLiveJson fails before OtvStoloviData is set, poLiveOtvStol returns
                    // early. A JSONException while drawing, such as a row without a field, stops
                    // drawing partway and is only printed.
                    mActivityRef.get().uLiveJson(s);
                    mActivityRef.get().flipper.setDisplayedChild(5);
                    try {
                        mActivityRef.get().prikaziOtvStolove();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            alertDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            if (mActivityRef.get() != null) {
                View popUpView = mActivityRef.get().getLayoutInflater().inflate(R.layout.popup_layout, null);
                alertDialog.setView(popUpView);
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        }
    }


    /**
     * Parses a report answer into the shared fields and rebuilds the distinct key lists. Firma
     * with Red1 and Red2, Izvjesce, IzvjSNRBData and IzvjData are required: a missing one raises
     * JSONException and a toast, and izvjescePodaci, read last, stays null. IzvjTRacData and
     * IzvjProdArtData are optional and become empty arrays. Any other failure shows a connection
     * error dialog and resets the master address to external with lokalno false, so the next
     * request tries external again.
     */
    public void uJson(String result){

        listaKonobara = new ArrayList<>();
        listaKasa = new ArrayList<>();
        listaNplcTip = new ArrayList<>();
        listaNplcIme = new ArrayList<>();
        listaGrpArt = new ArrayList<>();

        try {
            mainJsonObject = new JSONObject(result);
            firma = mainJsonObject.getJSONObject("Firma");
            String Red1 = firma.getString("Red1");
            String Red2 = firma.getString("Red2");
            izvjesceJSON = mainJsonObject.getJSONObject("Izvjesce");
            IzvjSNRBData = mainJsonObject.getJSONArray("IzvjSNRBData");
            try {
                IzvjTRacData = mainJsonObject.getJSONArray("IzvjTRacData");
            }catch (JSONException e){
                IzvjTRacData = new JSONArray();
                Toast.makeText(this,"Ne postoji polje \"IzvjTRacData\"", Toast.LENGTH_LONG).show();
            }
            try {
                IzvjArtData = mainJsonObject.getJSONArray("IzvjProdArtData");
            }catch (JSONException e){
                IzvjArtData = new JSONArray();
                Toast.makeText(this,"Ne postoji polje \"IzvjProdArtData\"", Toast.LENGTH_LONG).show();
            }
            izvjescePodaci = mainJsonObject.getJSONArray("IzvjData");

            headerPodaci = Red1 + "\n" + Red2 + "\n\n\n";

            JSONObject izvjesceObj = null;

            // First-seen order is kept: rows for waiters B, A, B give the list [B, A]. The grouped
            // reports later sort some of these lists and leave the payment names unsorted.
            for (int i = 0; i < izvjescePodaci.length(); i++) {
                izvjesceObj = izvjescePodaci.getJSONObject(i);
                if (!listaKonobara.contains(izvjesceObj.getString("Konobar"))) {
                    listaKonobara.add(izvjesceObj.getString("Konobar"));
                }
                if (!listaKasa.contains(izvjesceObj.getString("Kasa"))) {
                    listaKasa.add(izvjesceObj.getString("Kasa"));
                }
                if (!listaNplcTip.contains(izvjesceObj.getString("NplcTip"))) {
                    listaNplcTip.add(izvjesceObj.getString("NplcTip"));
                }
                if (!listaNplcIme.contains(izvjesceObj.getString("NplcIme"))) {
                    listaNplcIme.add(izvjesceObj.getString("NplcIme"));
                }
                if (!listaGrpArt.contains(izvjesceObj.getString("GrpArt"))) {
                    listaGrpArt.add(izvjesceObj.getString("GrpArt"));
                }
            }
            // Enables the spinner, resets it to the prompt and opens the dropdown so a report can
            // be picked at once. Resetting to 0 also makes choosing the previous report again
            // count as a change, so onItemSelected fires.
            dynamicSpinner.setEnabled(true);
            dynamicSpinner.setSelection(0);
            dynamicSpinner.performClick();

        } catch (JSONException e) {
            Toast.makeText(this, "Greška pri obradi JSON podataka!\nKontaktirati BITART.", Toast.LENGTH_LONG).show();
        }
        catch (Throwable t){
            AlertDialog.Builder bldDijalog = new AlertDialog.Builder(MainActivity.this);
            bldDijalog.setNegativeButton("OK", null);
            bldDijalog.setTitle("Greška spajnja");
            bldDijalog.setMessage("Neuspješno spajanje, provjeriti internet vezu ili pokušati ponovno!");
            bldDijalog.show();
            adresaSpajanjaMasterString = adresaSpajanjaString;
            adresaSpajanjaMasterPortString = adresaSpajanjaPortString;
            lokalno = false;
        }
    }

    /**
     * Parses the live answer; Firma with Red1 and Red2, OtvStolovi and OtvStoloviData are
     * required. When OtvStolovi has a missing or null ID, the thrown Exception reaches the
     * catch-all, which shows the connection error and resets the address, while firma and the
     * arrays assigned before it stay set for drawing.
     */
    public void uLiveJson(String result){
        try {
            mainJsonObject = new JSONObject(result);
            firma = mainJsonObject.getJSONObject("Firma");
            String Red1 = firma.getString("Red1");
            String Red2 = firma.getString("Red2");
            OtvStoloviJSON = mainJsonObject.getJSONObject("OtvStolovi");
            OtvStoloviData = mainJsonObject.getJSONArray("OtvStoloviData");

            if (OtvStoloviJSON.isNull("ID")) {
                throw new Exception();
            }

        } catch (JSONException e) {
            Toast.makeText(this, "Greška pri obradi JSON podataka!\nKontaktirati BITART.", Toast.LENGTH_LONG).show();
        }
        catch (Throwable t){
            AlertDialog.Builder bldDijalog = new AlertDialog.Builder(MainActivity.this);
            bldDijalog.setNegativeButton("OK", null);
            bldDijalog.setTitle("Greška spajnja");
            bldDijalog.setMessage("Neuspješno spajanje, provjeriti internet vezu ili pokušati ponovno!");
            bldDijalog.show();
            adresaSpajanjaMasterString = adresaSpajanjaString;
            adresaSpajanjaMasterPortString = adresaSpajanjaPortString;
            lokalno = false;
        }
    }



    /**
     * On the venue list, back asks before finishing. From the report screen (1) or the live screen
     * (5) it clears that screen's rows and returns to the report type choice (3). From any other
     * screen it returns to the venue list.
     */
    private void izlaz() {
        switch (flipper.getDisplayedChild()){
            case 0:
                AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                dialog.setTitle("Izlaz");
                dialog.setMessage("Želite li zatvoriti program?");
                dialog.setPositiveButton("Da", ((dialog1, which) -> MainActivity.this.finish()));
                dialog.setNegativeButton("Ne", null);
                dialog.show();
                break;
            case 1:
                flipper.setDisplayedChild(3);
                LinearLayout lytIzvjesce = findViewById(R.id.lytIzvjesce);
                lytIzvjesce.removeAllViews();
                flipper.setDisplayedChild(3);
                break;
            case 5:
                flipper.setDisplayedChild(3);
                LinearLayout lytLiveIzvjesce = findViewById(R.id.lytLiveIzvjesce);
                lytLiveIzvjesce.removeAllViews();
                flipper.setDisplayedChild(3);
                break;
            default:
                flipper.setDisplayedChild(0);
        }
    }


    /**
     * Appends rather than replaces: the Firma header, with Red1 and Red2 joined through a string
     * resource and Red4 below, then a separator line. If a Red field is missing, that field and
     * those read after it stay empty.
     */
    private void headerZaIspis(JSONObject firma){
        LinearLayout lytIzvjesce = findViewById(R.id.lytIzvjesce);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.header_layout, lytIzvjesce, false);
        TextView txtObjektHeader = view.findViewById(R.id.txtObjektHeader);
        TextView txtFirmaHeader = view.findViewById(R.id.txtFirmaHeader);

        String Red1 = "", Red2 = "", Red4 = "";
        try {
            Red1 = firma.getString("Red1");
            Red2 = firma.getString("Red2");
            Red4 = firma.getString("Red4");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        txtObjektHeader.setText(getString(R.string.dva_stringa, Red1, Red2));
        txtFirmaHeader.setText(Red4);

        lytIzvjesce.addView(view);
        View linija = inflater.inflate(R.layout.linija_horiz, lytIzvjesce, false);
        lytIzvjesce.addView(linija);

    }

    /**
     * Sums base, PNP, PDV and amount over every row and appends one row labelled opis. It never
     * clears, so callers place it after their own rows as the total. Sums stay doubles until
     * formatting, so 0.10 + 0.20 prints as 0.30. Every row needs all four fields, or JSONException
     * ends the method.
     */
    public void promet(JSONArray izvjesce, String opis) throws JSONException {
        LinearLayout lytIzvjesce = findViewById(R.id.lytIzvjesce);
        double osnovicaUkupno = 0;
        double pnpUkupno = 0;
        double pdvUkupno = 0;
        double iznosUkupno = 0;
        for (int i = 0; i < izvjesce.length(); i++) {
            JSONObject izvjesceObj = null;
            izvjesceObj = izvjesce.getJSONObject(i);
            double osnovica = izvjesceObj.getDouble("Osnovica");
            double pdv = izvjesceObj.getDouble("PDV");
            double pnp = izvjesceObj.getDouble("PNP");
            double iznos = izvjesceObj.getDouble("Iznos");
            iznosUkupno += iznos;
            osnovicaUkupno += osnovica;
            pdvUkupno += pdv;
            pnpUkupno += pnp;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.podatak_layout, lytIzvjesce, false);

        TextView txtIzvHeader = view.findViewById(R.id.txtIzvHeader);
        TextView txtOsnovicaIznos = view.findViewById(R.id.txtOsnovicaIznos);
        TextView txtPnpIznos = view.findViewById(R.id.txtPnpIznos);
        TextView txtPdvIznos = view.findViewById(R.id.txtPdvIznos);
        TextView txtIznosIznos = view.findViewById(R.id.txtIznosIznos);

        txtIzvHeader.setText(opis);

        txtOsnovicaIznos.setText(moneyFormatterEur(osnovicaUkupno));

        txtPnpIznos.setText(moneyFormatterEur(pnpUkupno));

        txtPdvIznos.setText(moneyFormatterEur(pdvUkupno));

        txtIznosIznos.setText(moneyFormatterEur(iznosUkupno));

        lytIzvjesce.addView(view);
    }

    /**
     * Clears, adds the header, makes one bucket per distinct payment name and adds each row to the
     * bucket with the same name. Unlike the other grouped reports the buckets stay in first-seen
     * order. It ends with a separator, the overall UKUPNO total over izvjescePodaci, and a scroll
     * to the top.
     */
    public void poNacinimaPlacanja(JSONArray izvjesce) throws JSONException {
        ScrollView sv = findViewById(R.id.scrollView);
        LinearLayout lytIzvjesce = findViewById(R.id.lytIzvjesce);
        lytIzvjesce.removeAllViews();
        headerZaIspis(firma);

        ArrayList<NacinPlacanjaSuma> listaNPSuma = new ArrayList<>();

        for (String nNaziv : listaNplcIme) {
            NacinPlacanjaSuma nplcsuma = new NacinPlacanjaSuma(nNaziv);
            listaNPSuma.add(nplcsuma);
        }

        for (int i = 0; i < izvjesce.length(); i++) {
            JSONObject izvjesceObj = null;
            izvjesceObj = izvjesce.getJSONObject(i);
            String npNaziv = izvjesceObj.getString("NplcIme");
            double osnovica = izvjesceObj.getDouble("Osnovica");
            double pdv = izvjesceObj.getDouble("PDV");
            double pnp = izvjesceObj.getDouble("PNP");
            double iznos = izvjesceObj.getDouble("Iznos");

            for (NacinPlacanjaSuma NPS : listaNPSuma) {
                // Every row finds its bucket, since the names come from the same IzvjData through
                // uJson.
                if (NPS.nacinPlacanjaNaziv.equals(npNaziv)) {
                    NPS.iznos += iznos;
                    NPS.pdv += pdv;
                    NPS.pnp += pnp;
                    NPS.osnovica += osnovica;
                }
            }
        }

        for (NacinPlacanjaSuma suma : listaNPSuma) {

            // Uses the inflater field set in onCreate; the other methods fetch the inflater
            // service, which gives the same kind of inflater.
            View view2 = inflater.inflate(R.layout.podatak_layout, lytIzvjesce, false);
            TextView txtIzvHeader2 = view2.findViewById(R.id.txtIzvHeader);
            TextView txtOsnovicaIznos2 = view2.findViewById(R.id.txtOsnovicaIznos);
            TextView txtPnpIznos2 = view2.findViewById(R.id.txtPnpIznos);
            TextView txtPdvIznos2 = view2.findViewById(R.id.txtPdvIznos);
            TextView txtIznosIznos2 = view2.findViewById(R.id.txtIznosIznos);
            txtIzvHeader2.setText(suma.nacinPlacanjaNaziv);
            txtOsnovicaIznos2.setText(moneyFormatterEur(suma.osnovica));
            txtPnpIznos2.setText(moneyFormatterEur(suma.pnp));
            txtPdvIznos2.setText(moneyFormatterEur(suma.pdv));
            txtIznosIznos2.setText(moneyFormatterEur(suma.iznos));
            lytIzvjesce.addView(view2);
        }
        View linija = inflater.inflate(R.layout.linija_horiz, lytIzvjesce, false);
        lytIzvjesce.addView(linija);
        promet(izvjescePodaci, "UKUPNO");
        // Scrolls to the top so a new report starts at its header, not at the old scroll position.
        sv.scrollTo(0, 0);
    }

    /**
     * Groups by the Konobar field. Example: rows A 10, b 5, A 2.5 give buckets A 12.50 and b 5.00,
     * listed A then b after the case-insensitive sort.
     */
    public void poKonobarima(JSONArray izvjesce) throws JSONException {
        ScrollView sv = findViewById(R.id.scrollView);
        LinearLayout lytIzvjesce = findViewById(R.id.lytIzvjesce);
        lytIzvjesce.removeAllViews();
        headerZaIspis(firma);

        ArrayList<KonobarSuma> listaKSuma = new ArrayList<>();

        for (String konobar : listaKonobara) {
            KonobarSuma ksuma = new KonobarSuma(konobar);
            listaKSuma.add(ksuma);
        }


        for (int i = 0; i < izvjesce.length(); i++) {
            JSONObject izvjesceObj = null;
            izvjesceObj = izvjesce.getJSONObject(i);
            double osnovica = izvjesceObj.getDouble("Osnovica");
            double pdv = izvjesceObj.getDouble("PDV");
            double pnp = izvjesceObj.getDouble("PNP");
            double iznos = izvjesceObj.getDouble("Iznos");
            String Konobar = izvjesceObj.getString("Konobar");

            for (KonobarSuma KS : listaKSuma) {
                if (KS.konobarIme.equals(Konobar)) {
                    KS.iznos += iznos;
                    KS.pdv += pdv;
                    KS.pnp += pnp;
                    KS.osnovica += osnovica;
                }
            }
        }

        Collections.sort(listaKSuma, (k1, k2) -> k1.konobarIme.compareToIgnoreCase(k2.konobarIme));

        for (KonobarSuma suma : listaKSuma) {
            LayoutInflater inflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view2 = inflater2.inflate(R.layout.podatak_layout, lytIzvjesce, false);
            TextView txtIzvHeader2 = view2.findViewById(R.id.txtIzvHeader);
            TextView txtOsnovicaIznos2 = view2.findViewById(R.id.txtOsnovicaIznos);
            TextView txtPnpIznos2 = view2.findViewById(R.id.txtPnpIznos);
            TextView txtPdvIznos2 = view2.findViewById(R.id.txtPdvIznos);
            TextView txtIznosIznos2 = view2.findViewById(R.id.txtIznosIznos);
            txtIzvHeader2.setText(suma.konobarIme);
            txtOsnovicaIznos2.setText(moneyFormatterEur(suma.osnovica));
            txtPnpIznos2.setText(moneyFormatterEur(suma.pnp));
            txtPdvIznos2.setText(moneyFormatterEur(suma.pdv));
            txtIznosIznos2.setText(moneyFormatterEur(suma.iznos));
            lytIzvjesce.addView(view2);
        }
        LayoutInflater inflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View linija = inflater2.inflate(R.layout.linija_horiz, lytIzvjesce, false);
        lytIzvjesce.addView(linija);
        promet(izvjescePodaci, "UKUPNO");
        sv.scrollTo(0, 0);
    }

    /**
     * Groups by the GrpArt code but shows GrpArtNaz, taken from the first row in each group whose
     * name is not empty. Sorting is by code as text, not by name: codes 10 and 2 sort with 10
     * first.
     */
    public void poGrpArtikala(JSONArray izvjesce) throws JSONException {
        ScrollView sv = findViewById(R.id.scrollView);
        LinearLayout lytIzvjesce = findViewById(R.id.lytIzvjesce);
        lytIzvjesce.removeAllViews();
        headerZaIspis(firma);

        ArrayList<GrpArtikalaSuma> listaGAS = new ArrayList<>();

        for (String grpART : listaGrpArt) {
            GrpArtikalaSuma grpASuma = new GrpArtikalaSuma(grpART);
            listaGAS.add(grpASuma);
        }

        for (int i = 0; i < izvjesce.length(); i++) {
            JSONObject izvjesceObj = null;
            izvjesceObj = izvjesce.getJSONObject(i);
            double osnovica = izvjesceObj.getDouble("Osnovica");
            double pdv = izvjesceObj.getDouble("PDV");
            double pnp = izvjesceObj.getDouble("PNP");
            double iznos = izvjesceObj.getDouble("Iznos");
            String grpArt = izvjesceObj.getString("GrpArt");
            String grpArtNaz = izvjesceObj.getString("GrpArtNaz");

            for (GrpArtikalaSuma GAS : listaGAS) {
                if (GAS.grpArtikalaSifra.equals(grpArt)) {
                    if (GAS.grpArtikalaIme.equals("")) {
                        GAS.grpArtikalaIme = grpArtNaz;
                    }
                    GAS.iznos += iznos;
                    GAS.pdv += pdv;
                    GAS.pnp += pnp;
                    GAS.osnovica += osnovica;
                }
            }
        }

        Collections.sort(listaGAS, (g1, g2) -> g1.grpArtikalaSifra.compareToIgnoreCase(g2.grpArtikalaSifra));

        for (GrpArtikalaSuma suma : listaGAS) {
            LayoutInflater inflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view2 = inflater2.inflate(R.layout.podatak_layout, lytIzvjesce, false);
            TextView txtIzvHeader2 = view2.findViewById(R.id.txtIzvHeader);
            TextView txtOsnovicaIznos2 = view2.findViewById(R.id.txtOsnovicaIznos);
            TextView txtPnpIznos2 = view2.findViewById(R.id.txtPnpIznos);
            TextView txtPdvIznos2 = view2.findViewById(R.id.txtPdvIznos);
            TextView txtIznosIznos2 = view2.findViewById(R.id.txtIznosIznos);
            txtIzvHeader2.setText(suma.grpArtikalaIme);
            txtOsnovicaIznos2.setText(moneyFormatterEur(suma.osnovica));
            txtPnpIznos2.setText(moneyFormatterEur(suma.pnp));
            txtPdvIznos2.setText(moneyFormatterEur(suma.pdv));
            txtIznosIznos2.setText(moneyFormatterEur(suma.iznos));
            lytIzvjesce.addView(view2);
        }
        LayoutInflater inflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View linija = inflater2.inflate(R.layout.linija_horiz, lytIzvjesce, false);
        lytIzvjesce.addView(linija);
        promet(izvjescePodaci, "UKUPNO");
        sv.scrollTo(0, 0);
    }

    /**
     * Draws one row per element with no grouping and no total, leaving the row header empty. It
     * serves spinner entries 6 and 7 with different arrays.
     */
    private void poIzvjSNRB(JSONArray izvjesce) throws JSONException {
        ScrollView sv = findViewById(R.id.scrollView);
        LinearLayout lytIzvjesce = findViewById(R.id.lytIzvjesce);
        lytIzvjesce.removeAllViews();
        headerZaIspis(firma);

        for (int i = 0; i < izvjesce.length(); i++) {
            JSONObject izvjesceObj = izvjesce.getJSONObject(i);
            String konobar = izvjesceObj.getString("Konobar");
            String konSifra = izvjesceObj.getString("KonSif");
            double iznos = izvjesceObj.getDouble("Iznos");

            LayoutInflater inflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view2 = inflater2.inflate(R.layout.izvjsnrb_layout, lytIzvjesce, false);
            TextView txtIzvHeader2 = view2.findViewById(R.id.txtSNRBIzvHeader);
            TextView txtKonobarIme = view2.findViewById(R.id.txtSNRBKonobarImeIznos);
            TextView txtKonobarSifra = view2.findViewById(R.id.txtSNRBKOnobarSifraIznos);
            TextView txtIznosIznos2 = view2.findViewById(R.id.txtSNRBIznosIznos);

            txtIzvHeader2.setText("");
            txtKonobarIme.setText(konobar);
            txtKonobarSifra.setText(konSifra);
            txtIznosIznos2.setText(moneyFormatterEur(iznos));

            lytIzvjesce.addView(view2);

        }

        LayoutInflater inflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View linija = inflater2.inflate(R.layout.linija_horiz, lytIzvjesce, false);
        lytIzvjesce.addView(linija);
        sv.scrollTo(0, 0);
    }

    /**
     * Sold articles: a column header row, one row per article with price, quantity and amount,
     * then a bold total of the amounts. Numbers use moneyFormatter without the EUR suffix, so a
     * quantity of 3 shows as 3.00 with the locale's decimal separator.
     */
    private void poIzvjProdArt(JSONArray izvjesce) throws JSONException {
        ScrollView sv = findViewById(R.id.scrollView);
        LinearLayout lytIzvjesce = findViewById(R.id.lytIzvjesce);
        lytIzvjesce.removeAllViews();
        headerZaIspis(firma);
        LayoutInflater inflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated but not filled, so it shows whatever texts the layout itself defines.
        View viewHeader = inflater2.inflate(R.layout.izvjart_layout, lytIzvjesce, false);

        lytIzvjesce.addView(viewHeader);
        View linija = inflater2.inflate(R.layout.linija_horiz, lytIzvjesce, false);
        lytIzvjesce.addView(linija);

        double ukupno = 0;
        for (int i = 0; i < izvjesce.length(); i++) {
            JSONObject izvjesceObj = izvjesce.getJSONObject(i);
            String artName = izvjesceObj.getString("ArtName");
            double artCij = izvjesceObj.getDouble("ArtCij");
            double artKol = izvjesceObj.getDouble("Kolicina");
            double iznos = izvjesceObj.getDouble("Iznos");

            View view2 = inflater2.inflate(R.layout.izvjart_layout, lytIzvjesce, false);
            TextView txtNazivArt = view2.findViewById(R.id.txtArtNaziv);
            TextView txtCijena = view2.findViewById(R.id.txtArtCijena);
            TextView txtKolicina = view2.findViewById(R.id.txtArtKolicina);
            TextView txtIznosIznos2 = view2.findViewById(R.id.txtArtIznos);

            txtNazivArt.setText(artName);
            txtCijena.setText(moneyFormatter(artCij));
            txtKolicina.setText(moneyFormatter(artKol));
            txtIznosIznos2.setText(moneyFormatter(iznos));
            lytIzvjesce.addView(view2);
            // Only amounts are totalled; the price and quantity cells of the total row are
            // blanked.
            ukupno += iznos;
        }

        linija = inflater2.inflate(R.layout.linija_horiz, lytIzvjesce, false);
        lytIzvjesce.addView(linija);
        View viewUkupno = inflater2.inflate(R.layout.izvjart_layout, lytIzvjesce, false);

        TextView txtNazivArt = viewUkupno.findViewById(R.id.txtArtNaziv);
        TextView txtCijena = viewUkupno.findViewById(R.id.txtArtCijena);
        TextView txtKolicina = viewUkupno.findViewById(R.id.txtArtKolicina);
        TextView txtIznosIznos2 = viewUkupno.findViewById(R.id.txtArtIznos);
        txtNazivArt.setText(R.string.ukupno);
        txtNazivArt.setTypeface(txtNazivArt.getTypeface(),Typeface.BOLD);
        txtCijena.setText("");
        txtKolicina.setText("");
        txtIznosIznos2.setTypeface(txtIznosIznos2.getTypeface(),Typeface.BOLD);
        txtIznosIznos2.setText(moneyFormatter(ukupno));
        lytIzvjesce.addView(viewUkupno);

        linija = inflater2.inflate(R.layout.linija_horiz, lytIzvjesce, false);
        lytIzvjesce.addView(linija);

        sv.scrollTo(0, 0);
    }

    /**
     * Rebuilds the live screen: a header with the company lines and the snapshot time, a column
     * header, one row per open table and a bold total of amounts. Times arrive as
     * yyyy-MM-dd'T'HH:mm:ss and are shown as dd.MM.yyyy HH:mm:ss; a value that does not parse
     * shows as GREŠKA.
     */
    private void poLiveOtvStol(JSONArray izvjesce) throws JSONException {
        ScrollView sv = findViewById(R.id.liveScrollView);
        LinearLayout lytIzvjesce = findViewById(R.id.lytLiveIzvjesce);
        lytIzvjesce.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.header_layout, lytIzvjesce, false);
        TextView txtObjektHeader = view.findViewById(R.id.txtObjektHeader);
        TextView txtFirmaHeader = view.findViewById(R.id.txtFirmaHeader);
        TextView txtNaslov = view.findViewById(R.id.txtNaslov);

        String Red1 = "", Red2 = "", Red4 = "";
        // Without Firma, or without the open-tables data that uLiveJson sets last, nothing is
        // drawn. The live view was already cleared above, so it stays empty.
        if (firma == null || izvjesce == null)return;
        try {
            Red1 = firma.getString("Red1");
            Red2 = firma.getString("Red2");
            Red4 = firma.getString("Red4");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
        SimpleDateFormat input = new SimpleDateFormat(DATE_TIME_FORMAT);
        SimpleDateFormat output = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss",Locale.getDefault());
        String outDateString = null;
        try {
            // A missing Vrijeme raises JSONException out of this method, unlike a badly formatted
            // one, which only replaces the text.
            outDateString = output.format(input.parse(OtvStoloviJSON.getString("Vrijeme")));
        } catch (ParseException e) {
            outDateString = "GREŠKA";
        }
        txtObjektHeader.setText(getString(R.string.dva_stringa, Red1, Red2));
        txtFirmaHeader.setText(Red4);
        txtNaslov.setText(getString(R.string.dva_reda,"OTVORENI STOLOVI",outDateString));

        lytIzvjesce.addView(view);
        View linija = inflater.inflate(R.layout.linija_horiz, lytIzvjesce, false);
        lytIzvjesce.addView(linija);
        View viewHeader = inflater.inflate(R.layout.otvstolovi_layout, lytIzvjesce, false);
        lytIzvjesce.addView(viewHeader);
        linija = inflater.inflate(R.layout.linija_horiz, lytIzvjesce, false);
        lytIzvjesce.addView(linija);

        double ukupno = 0;
        for (int i = 0; i < izvjesce.length(); i++) {
            JSONObject izvjesceObj = izvjesce.getJSONObject(i);
            String vrijemeOtv = izvjesceObj.getString("VrijemeIzmjene");
            String vrijemeO = null;
            try {
                vrijemeO = output.format(input.parse(vrijemeOtv));
            } catch (ParseException ex) {
                vrijemeO = "GREŠKA";
            }
            String konobarSifra = izvjesceObj.getString("KonSif");
            String konobarIme = izvjesceObj.getString("Konobar");
            String stolOtv = izvjesceObj.getString("Stol");
            double iznosOtv = izvjesceObj.getDouble("Iznos");

            View view2 = inflater.inflate(R.layout.otvstolovi_layout, lytIzvjesce, false);
            TextView txtOtvStolVrijeme = view2.findViewById(R.id.txtOtvStolVrijeme);
            TextView txtOtvStolKonobar = view2.findViewById(R.id.txtOtvStolKonobar);
            TextView txtOtvStolStol = view2.findViewById(R.id.txtOtvStolStol);
            TextView txtOtvStIznos = view2.findViewById(R.id.txtOtvStolIznos);

            txtOtvStolVrijeme.setText(vrijemeO);
            // Waiter code and name share one cell, separated by a space.
            txtOtvStolKonobar.setText(konobarSifra + " " + konobarIme);
            txtOtvStolStol.setText(stolOtv);
            txtOtvStIznos.setText(moneyFormatter(iznosOtv));

            lytIzvjesce.addView(view2);
            ukupno += iznosOtv;
        }

        linija = inflater.inflate(R.layout.linija_horiz, lytIzvjesce, false);
        lytIzvjesce.addView(linija);
        View viewUkupno = inflater.inflate(R.layout.otvstolovi_layout, lytIzvjesce, false);

        TextView txtOtvStolVrijeme = viewUkupno.findViewById(R.id.txtOtvStolVrijeme);
        TextView txtOtvStolKonobar = viewUkupno.findViewById(R.id.txtOtvStolKonobar);
        TextView txtOtvStolStol = viewUkupno.findViewById(R.id.txtOtvStolStol);
        TextView txtOtvStIznos = viewUkupno.findViewById(R.id.txtOtvStolIznos);
        txtOtvStolVrijeme.setText(R.string.ukupno);
        txtOtvStolVrijeme.setTypeface(txtOtvStolVrijeme.getTypeface(),Typeface.BOLD);
        txtOtvStolKonobar.setText("");
        txtOtvStolStol.setText("");
        txtOtvStIznos.setTypeface(txtOtvStIznos.getTypeface(),Typeface.BOLD);
        txtOtvStIznos.setText(moneyFormatter(ukupno));
        lytIzvjesce.addView(viewUkupno);
        linija = inflater.inflate(R.layout.linija_horiz, lytIzvjesce, false);
        lytIzvjesce.addView(linija);

        sv.scrollTo(0, 0);
    }

    /**
     * Entry point for LiveJob; draws from the stored OtvStoloviData, which may be null after a
     * failed parse.
     */
    public void prikaziOtvStolove() throws JSONException {
        poLiveOtvStol(OtvStoloviData);
    }

    /**
     * Groups by the Kasa field. Each label goes through the broj_kase string resource, and sorting
     * is by text, so register 10 precedes register 2.
     */
    public void poKasama(JSONArray izvjesce) throws JSONException {
        ScrollView sv = findViewById(R.id.scrollView);
        LinearLayout lytIzvjesce = findViewById(R.id.lytIzvjesce);
        lytIzvjesce.removeAllViews();
        headerZaIspis(firma);

        ArrayList<KasaSuma> listaKsSuma = new ArrayList<>();

        for (String kasa : listaKasa) {
            KasaSuma ksuma = new KasaSuma(kasa);
            listaKsSuma.add(ksuma);
        }

        for (int i = 0; i < izvjesce.length(); i++) {
            JSONObject izvjesceObj = null;
            izvjesceObj = izvjesce.getJSONObject(i);
            double osnovica = izvjesceObj.getDouble("Osnovica");
            double pdv = izvjesceObj.getDouble("PDV");
            double pnp = izvjesceObj.getDouble("PNP");
            double iznos = izvjesceObj.getDouble("Iznos");
            String Kasa = izvjesceObj.getString("Kasa");

            for (KasaSuma KS : listaKsSuma) {
                if (KS.brojKase.equals(Kasa)) {
                    KS.iznos += iznos;
                    KS.pdv += pdv;
                    KS.pnp += pnp;
                    KS.osnovica += osnovica;
                }
            }
        }

        Collections.sort(listaKsSuma, (k1, k2) -> k1.brojKase.compareToIgnoreCase(k2.brojKase));

        for (KasaSuma suma : listaKsSuma) {
            LayoutInflater inflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view2 = inflater2.inflate(R.layout.podatak_layout, lytIzvjesce, false);
            TextView txtIzvHeader2 = view2.findViewById(R.id.txtIzvHeader);
            TextView txtOsnovicaIznos2 = view2.findViewById(R.id.txtOsnovicaIznos);
            TextView txtPnpIznos2 = view2.findViewById(R.id.txtPnpIznos);
            TextView txtPdvIznos2 = view2.findViewById(R.id.txtPdvIznos);
            TextView txtIznosIznos2 = view2.findViewById(R.id.txtIznosIznos);
            txtIzvHeader2.setText(getString(R.string.broj_kase, suma.brojKase));
            txtOsnovicaIznos2.setText(moneyFormatterEur(suma.osnovica));
            txtPnpIznos2.setText(moneyFormatterEur(suma.pnp));
            txtPdvIznos2.setText(moneyFormatterEur(suma.pdv));
            txtIznosIznos2.setText(moneyFormatterEur(suma.iznos));
            lytIzvjesce.addView(view2);
        }
        LayoutInflater inflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View linija = inflater2.inflate(R.layout.linija_horiz, lytIzvjesce, false);
        lytIzvjesce.addView(linija);
        promet(izvjescePodaci, "UKUPNO");
        sv.scrollTo(0, 0);
    }

    /**
     * Running totals for one payment name; the four sums start at zero and only the report loop
     * adds to them.
     */
    public static class NacinPlacanjaSuma {
        String nacinPlacanjaNaziv;
        double iznos;
        double osnovica;
        double pdv;
        double pnp;

        NacinPlacanjaSuma(String naziv) {
            this.nacinPlacanjaNaziv = naziv;
            this.iznos = 0;
            this.osnovica = 0;
            this.pdv = 0;
            this.pnp = 0;
        }
    }

    /**
     * Running totals for one waiter name, keyed by exact string equality.
     */
    public static class KonobarSuma {
        String konobarIme;
        double iznos;
        double osnovica;
        double pdv;
        double pnp;

        KonobarSuma(String ime) {
            this.konobarIme = ime;
            this.iznos = 0;
            this.osnovica = 0;
            this.pdv = 0;
            this.pnp = 0;
        }
    }

    /**
     * Keyed by code; the name starts empty so poGrpArtikala can fill it from the first row that
     * carries one.
     */
    public static class GrpArtikalaSuma {
        String grpArtikalaSifra;
        String grpArtikalaIme;
        double iznos;
        double osnovica;
        double pdv;
        double pnp;

        GrpArtikalaSuma(String sifra) {
            this.grpArtikalaSifra = sifra;
            this.grpArtikalaIme = "";
            this.iznos = 0;
            this.osnovica = 0;
            this.pdv = 0;
            this.pnp = 0;
        }
    }

    private static class KasaSuma {
        String brojKase;
        double iznos;
        double osnovica;
        double pdv;
        double pnp;

        /**
         * iznos is not assigned here but, as a double field, starts at 0 like the others.
         */
        KasaSuma(String brojKase) {
            this.brojKase = brojKase;
            this.osnovica = 0;
            this.pdv = 0;
            this.pnp = 0;
        }
    }

    /**
     * Creates an empty file in the app's private files directory when it is missing, so later
     * reads open an existing file. An empty objekt.ini then fails in the ObjectInputStream
     * constructor with an EOF rather than with FileNotFoundException.
     */
    public void stvoriFile(String imeFilea) {
        File file = new File(this.getFilesDir(), imeFilea);

        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    Log.d("OOOOOOOOOOOOOOOOOOOO", "stvoriFile: ");
                }
                Log.d("IIIIIIIIIIIIIIIIIII", "stvoriFile: ");
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("OOOOOOOOOOOOOOOOOOOO", "stvoriFile: ");
            }
        }
    }

    /**
     * Reads the older text format, one venue per line: id;name;external address;local
     * address;external port;local port. Any error shows a toast and stops reading but keeps the
     * venues read so far; an empty result throws NullPointerException, which onCreate treats as
     * "no data".
     */
    public ArrayList<Objekt> ucitajIzFileObjekteTekst(String filename) {

        File file = new File(this.getFilesDir(),filename);
        String ucitanaLinija;
        FileInputStream fiStream = null;
        ArrayList<Objekt> listaObjekata = new ArrayList<>();

        try {
            fiStream = new FileInputStream(file);
            BufferedReader brReader = new BufferedReader(new InputStreamReader(fiStream));


            ucitanaLinija = brReader.readLine();
            while (ucitanaLinija != null) {
                int index = 0;
                String id = "";
                String naziv = "";
                String vanjskaAdresa = "";
                String lokalnaAdresa = "";
                String vanjskaAdresaPort = "";
                String lokalnaAdresaPort = "";
                StringBuilder str = new StringBuilder();
                // Each ';' closes the field counted by index. After the fifth one, later
                // semicolons stay in str, so the last field is everything after it. Example:
                // 3;Bar;X;Y;81;82 gives id 3, name Bar, addresses X and Y, ports 81 and 82.
                for (char x: ucitanaLinija.toCharArray()) {
                    str.append(x);
                    if (x == ';'){
                        if (index == 0){
                            id  = str.substring(0,str.length()-1);
                            str = new StringBuilder();
                            index++;
                        }else if(index == 1){
                            naziv  = str.substring(0,str.length()-1);
                            str = new StringBuilder();
                            index++;
                        }else if(index == 2){
                            vanjskaAdresa  = str.substring(0,str.length()-1);
                            index++;
                            str = new StringBuilder();
                        }else if(index == 3){
                            lokalnaAdresa  = str.substring(0,str.length()-1);
                            index++;
                            str = new StringBuilder();
                        }else if(index == 4){
                            vanjskaAdresaPort  = str.substring(0,str.length()-1);
                            index++;
                            str = new StringBuilder();
                        }

                    }
                }
                // Older lines have no ports: the rest is the local address and default ports are used
                if (vanjskaAdresaPort.isEmpty()){
                    // Example: 3;Bar;X;Y stops at index 3 with Y still in str, so Y becomes the
                    // local address and both ports become 8888.
                    lokalnaAdresaPort = "8888";
                    vanjskaAdresaPort = "8888";
                    lokalnaAdresa = str.toString();
                }else{
                    lokalnaAdresaPort = str.toString();
                }

                // A non-numeric id throws NumberFormatException, caught by the general handler
                // below, which ends the read.
                Objekt obj = new Objekt(Integer.parseInt(id),naziv,vanjskaAdresa,lokalnaAdresa,vanjskaAdresaPort,lokalnaAdresaPort,"K");
                listaObjekata.add(obj);
                Log.d("TAG",obj.getNaziv());
                ucitanaLinija = brReader.readLine();
            }
            fiStream.close();
            Log.d("TAG","aslkds\u010dadsal\u010ddk");
        } catch (FileNotFoundException fileEx ) {
            Toast.makeText(this, "nema " + file, Toast.LENGTH_LONG).show();
            Log.d("TAG sd\u010dalsdk\u010dasd", "filenotfound ");
        } catch (IOException ioEx) {
            Toast.makeText(this, "IOExc", Toast.LENGTH_LONG).show();
            Log.d("TAG asdfsadsa","ioexc");
        }catch (Exception ex) {
            Toast.makeText(this, "Exc", Toast.LENGTH_LONG).show();
            Log.d("TAG asdhjk",String.valueOf(ex));
        } finally {
            // Closes the file on the failure paths too. On success it is already closed.
            try {
                if (fiStream != null) fiStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (listaObjekata.size() > 0) {
            return listaObjekata;
        }
        throw new NullPointerException("Prazno");
    }

    /**
     * Reads the whole venue list written by upisiUObjektFile. An IOException, including the EOF
     * from an empty file, becomes a NullPointerException so onCreate falls back to the text file;
     * a missing file or an unknown class only shows a toast and returns null.
     */
    public ArrayList<Objekt> ucitajIzFileObjekte(String filename) {
        File file = new File(this.getFilesDir(),filename);
        FileInputStream fiStream = null;
        ArrayList<Objekt> listaObjekata = null;

        try {
            fiStream = openFileInput(filename);
            ObjectInputStream oiStream = new ObjectInputStream(fiStream);
            listaObjekata = (ArrayList<Objekt>) oiStream.readObject();
            oiStream.close();
            fiStream.close();
            for (Objekt obj: listaObjekata) {
                Log.d("ObjektAAAAAAAAAAAAAAAAA", obj.getNaziv());
            }

        } catch (FileNotFoundException fileEx ) {
            Toast.makeText(this, "nema " + file, Toast.LENGTH_LONG).show();
            Log.d("nema  ", file.toString());
        } catch (IOException e) {
            Toast.makeText(this, "IOExcObjekti", Toast.LENGTH_LONG).show();
            Log.d("IOExcObjekti  ", "nesto");
            throw new NullPointerException("Nema file");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "Nema klase", Toast.LENGTH_LONG).show();
        } finally {
            // Closes the file on the failure paths too. On success it is already closed.
            try {
                if (fiStream != null) fiStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
            return listaObjekata;
    }

    /**
     * Rewrites the whole file with the serialized list on each call; MODE_PRIVATE replaces the old
     * content rather than appending. Failures are only printed.
     */
    public void upisiUObjektFile(String filename, ArrayList<Objekt> listaObjekata, int mode) {
       try{
           FileOutputStream fosOs = openFileOutput(filename, mode);
           ObjectOutputStream oosStream = new ObjectOutputStream(fosOs);
           oosStream.writeObject(listaObjekata);
           oosStream.close();
           fosOs.close();

       }catch (Exception e){
           e.printStackTrace();
       }
    }

    /**
     * Two decimals with grouping, using the default locale's separators and DecimalFormat's
     * default half-even rounding: 1234.5 gives 1,234.50 under an English locale.
     */
    public String moneyFormatter(Double broj){
        DecimalFormat df = new DecimalFormat("#,###,###,##0.00");
        return df.format(broj);
    }

    /**
     * Same as moneyFormatter with the literal suffix " EUR": 1234.5 gives 1,234.50 EUR under an
     * English locale.
     */
    public String moneyFormatterEur(Double broj){
        DecimalFormat df = new DecimalFormat("#,###,###,##0.00 EUR");
        return df.format(broj);
    }
}
