package hr.rendatec.bitartizvjesce;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Drives MainActivity through its own views, as a user would. */
final class Ui {
    private Ui() {
    }

    static MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int screen(MainActivity a) {
        return ((ViewFlipper) a.findViewById(R.id.flipperView)).getDisplayedChild();
    }

    static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    static void click(MainActivity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(MainActivity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Fills the add/edit form: name, outside address and port, local address and port; saves it. */
    static void fillAndSave(MainActivity a, String... fields) {
        int[] ids = {R.id.edtNazivKase, R.id.edtAdresaSpajanja, R.id.edtAdresaSpajanjaPort,
                R.id.edtAdresaSpajanjaLokal, R.id.edtAdresaSpajanjaLokalPort};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(fields[i]);
        }
        click(a, R.id.btnSpremiKasu);
    }

    /** Adds a venue from the list screen (or from the form a first start opens). */
    static void addVenue(MainActivity a, String... fields) {
        if (screen(a) == 0) {
            click(a, R.id.btnNovaKasa);
        }
        fillAndSave(a, fields);
    }

    static View row(MainActivity a, int position) {
        idle();
        return ((ListView) a.findViewById(R.id.lytZaDodavanjeKase)).getChildAt(position);
    }

    static List<String> names(MainActivity a) {
        idle();
        ListView list = a.findViewById(R.id.lytZaDodavanjeKase);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.txtNazivObjekta));
        }
        return names;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    /** The Back key, pressed and let go. */
    static void back(MainActivity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }
}
