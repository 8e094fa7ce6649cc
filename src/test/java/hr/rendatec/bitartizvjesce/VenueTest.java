package hr.rendatec.bitartizvjesce;

import static hr.rendatec.bitartizvjesce.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VenueTest {

    @Test
    public void startOpensFormThenListsSavedVenues() {
        MainActivity a = start();
        assertEquals(2, screen(a));
        fillAndSave(a, "Bar", "bar.example", "8888", "lokal", "8888");
        MainActivity b = start();
        assertEquals(0, screen(b));
        assertEquals(Arrays.asList("Bar"), names(b));
    }

    @Test
    public void legacyFileIsReadSavedAndListed() throws Exception {
        File kase = new File(RuntimeEnvironment.getApplication().getFilesDir(), "kase.ini");
        try (FileWriter w = new FileWriter(kase)) {
            w.write("0;Stari;stari.example;stari.lokal\n1;Novi;novi.example;novi.lokal;9000;9001\n");
        }
        MainActivity b = start();
        assertEquals(0, screen(b));
        assertEquals(Arrays.asList("Stari", "Novi"), names(b));
        assertTrue(kase.delete());
        List<Objekt> saved = start().listaObjekata;
        assertEquals(2, saved.size());
        assertEquals("stari.lokal", saved.get(0).getAdresaLokal());
        assertEquals("8888", saved.get(0).getAdresaVanjskaPort());
        assertEquals("8888", saved.get(0).getAdresaLokalPort());
        assertEquals("novi.lokal", saved.get(1).getAdresaLokal());
        assertEquals("9000", saved.get(1).getAdresaVanjskaPort());
        assertEquals("9001", saved.get(1).getAdresaLokalPort());
    }

    @Test
    public void addAppendsWithNextIdAndKeepsIt() {
        MainActivity a = start();
        fillAndSave(a, "Prvi", "prvi.example", "8888", "prvi.lokal", "8888");
        click(a, R.id.btnNovaKasa);
        assertEquals(2, screen(a));
        assertEquals("", text(a, R.id.edtNazivKase));
        assertEquals("8888", text(a, R.id.edtAdresaSpajanjaPort));
        assertEquals("8888", text(a, R.id.edtAdresaSpajanjaLokalPort));
        fillAndSave(a, "Drugi", "drugi.example", "7000", "drugi.lokal", "7001");
        assertEquals(0, screen(a));
        assertEquals(Arrays.asList("Prvi", "Drugi"), names(a));
        Objekt drugi = start().listaObjekata.get(1);
        assertEquals(1, drugi.getObjektId());
        assertEquals("drugi.example", drugi.getAdresaVanjska());
        assertEquals("7001", drugi.getAdresaLokalPort());
    }

    @Test
    public void editChangesTheVenueInPlace() {
        MainActivity a = start();
        addVenue(a, "Prvi", "prvi.example", "8888", "prvi.lokal", "8888");
        addVenue(a, "Drugi", "drugi.example", "7000", "drugi.lokal", "7001");
        click(a, R.id.btnUrediKase);
        click(row(a, 1), R.id.btnUrediKasu);
        assertEquals(2, screen(a));
        assertEquals("Drugi", text(a, R.id.edtNazivKase));
        assertEquals("7000", text(a, R.id.edtAdresaSpajanjaPort));
        fillAndSave(a, "Drugi bar", "novi.example");
        assertEquals(Arrays.asList("Prvi", "Drugi bar"), names(a));
        List<Objekt> saved = start().listaObjekata;
        assertEquals(2, saved.size());
        assertEquals("novi.example", saved.get(1).getAdresaVanjska());
        assertEquals("drugi.lokal", saved.get(1).getAdresaLokal());
    }

    @Test
    public void deleteAsksRenumbersAndSaves() {
        MainActivity a = start();
        addVenue(a, "A", "a.example", "1", "a.lokal", "1");
        addVenue(a, "B", "b.example", "2", "b.lokal", "2");
        addVenue(a, "C", "c.example", "3", "c.lokal", "3");
        click(a, R.id.btnUrediKase);
        click(row(a, 0), R.id.btnBrisiKasu);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("A", "B", "C"), names(a));
        click(row(a, 0), R.id.btnBrisiKasu);
        assertEquals("Jeste li sigurni da želite obrisati objekt 'A'", message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("B", "C"), names(a));
        MainActivity b = start();
        assertEquals(Arrays.asList("B", "C"), names(b));
        assertEquals(0, b.listaObjekata.get(0).getObjektId());
        assertEquals(1, b.listaObjekata.get(1).getObjektId());
        // The next new venue takes the id after the renumbered last one.
        addVenue(b, "D", "d.example", "4", "d.lokal", "4");
        assertEquals(2, start().listaObjekata.get(2).getObjektId());
    }

    @Test
    public void leavingEditModeHidesRowButtons() {
        MainActivity a = start();
        addVenue(a, "A", "a.example", "1", "a.lokal", "1");
        click(a, R.id.btnUrediKase);
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.btnBrisiKasu).getVisibility());
        assertFalse(row(a, 0).findViewById(R.id.txtNazivObjekta).isEnabled());
        click(a, R.id.btnZavrsiUredivanjeKasa);
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.btnBrisiKasu).getVisibility());
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.btnUrediKasu).getVisibility());
        assertTrue(row(a, 0).findViewById(R.id.txtNazivObjekta).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnNovaKasa).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btnZavrsiUredivanjeKasa).getVisibility());
    }

    @Test
    public void pickingAVenueOpensReportChoiceOnItsOutsideAddress() {
        MainActivity a = start();
        addVenue(a, "A", "a.example", "1", "a.lokal", "1");
        addVenue(a, "B", "b.example", "2", "b.lokal", "3");
        click(row(a, 1), R.id.txtNazivObjekta);
        assertEquals(3, screen(a));
        assertEquals("b.example", a.adresaSpajanjaMasterString);
        assertEquals("2", a.adresaSpajanjaMasterPortString);
    }

    @Test
    public void backGoesToListAndAsksBeforeClosing() {
        MainActivity a = start();
        addVenue(a, "A", "a.example", "1", "a.lokal", "1");
        click(row(a, 0), R.id.txtNazivObjekta);
        back(a);
        assertEquals(0, screen(a));
        back(a);
        AlertDialog izlaz = dialog();
        assertEquals("Želite li zatvoriti program?", message(izlaz));
        press(izlaz, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        back(a);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void datePickerFieldShowsAndReversesThePickedDate() {
        MainActivity a = start();
        MyEditTextDatePicker picker = new MyEditTextDatePicker(a, R.id.edtNazivKase);
        EditText field = a.findViewById(R.id.edtNazivKase);
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2026, 2, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("5.3.2026.", field.getText().toString());
        assertEquals("20260305", picker.getReversedDate());
        picker.setReversedDateNull();
        assertEquals(null, picker.getReversedDate());
    }
}
