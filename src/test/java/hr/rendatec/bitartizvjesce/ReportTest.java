package hr.rendatec.bitartizvjesce;

import static hr.rendatec.bitartizvjesce.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.PosServer;

/** The report jobs, against the report server stand-in and its stubs/promet.txt. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /** The header block: Red1 and Red2, Red4, and the empty title line. */
    static final String HEADER = "Caffe bar Primjer\nIlica 1, Zagreb|OIB 12345678901||";
    static final String ANA_17 = "10.00 EUR|0.30 EUR|1.30 EUR|11.60 EUR";
    static final String MARKO_17 = "2.00 EUR|0.00 EUR|0.50 EUR|2.50 EUR";
    static final String UKUPNO_17 = "UKUPNO|12.00 EUR|0.30 EUR|1.80 EUR|14.10 EUR";

    private HttpServer server;
    private int port;

    @Before
    public void startServer() throws IOException {
        server = PosServer.start(0, Paths.get("stubs/promet.txt"));
        port = server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void dailyReportAsksOneDateAndShowsTheReportScreen() {
        MainActivity a = venue(port, port);
        click(a, R.id.btnFinDnevno);
        Dialog dates = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dates.findViewById(R.id.dtpPopupDateDo).getVisibility());
        ((DatePicker) dates.findViewById(R.id.dtpPopupDateOd)).updateDate(2026, 11, 17);
        click(dates.getWindow().getDecorView(), R.id.btnDatumOK);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(progress).isCancelable());
        awaitAnswer();
        assertFalse(progress.isShowing());
        assertEquals(1, screen(a));
        assertEquals("{\"D1\":\"20261217\",\"D2\":\"20261217\"}", a.izvjesceJSON.toString());
    }

    @Test
    public void periodReportTakesBothDates() {
        MainActivity a = venue(port, port);
        click(a, R.id.btnFinPeriod);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.dtpPopupDateDo).getVisibility());
        pickDates(2026, 11, 16, 2026, 11, 17);
        assertEquals("{\"D1\":\"20261216\",\"D2\":\"20261217\"}", a.izvjesceJSON.toString());
        assertEquals(HEADER + "PROMET|26.00 EUR|0.60 EUR|4.10 EUR|30.70 EUR", choose(a, 1));
    }

    @Test
    public void prometSumsTheDayAndBackClearsIt() {
        MainActivity a = daily17(port);
        assertEquals(HEADER + "PROMET|12.00 EUR|0.30 EUR|1.80 EUR|14.10 EUR", choose(a, 1));
        back(a);
        assertEquals(3, screen(a));
        assertEquals("", shown(a.findViewById(R.id.lytIzvjesce)));
    }

    @Test
    public void waitersAreSortedByName() {
        MainActivity a = daily17(port);
        assertEquals(HEADER + "Ana|" + ANA_17 + "|Marko|" + MARKO_17 + "|" + UKUPNO_17, choose(a, 2));
    }

    @Test
    public void articleGroupsAreSortedByCode() {
        MainActivity a = daily17(port);
        assertEquals(HEADER + "Hrana|" + ANA_17 + "|Pića|" + MARKO_17 + "|" + UKUPNO_17, choose(a, 3));
    }

    @Test
    public void paymentMethodsKeepTheirFirstSeenOrder() {
        MainActivity a = daily17(port);
        assertEquals(HEADER + "Gotovina|" + MARKO_17 + "|Kartica|" + ANA_17 + "|" + UKUPNO_17, choose(a, 4));
    }

    @Test
    public void registersAreSortedAsText() {
        MainActivity a = venue(port, port);
        click(a, R.id.btnFinPeriod);
        pickDates(2026, 11, 16, 2026, 11, 17);
        assertEquals(HEADER + "Kasa 1|14.00 EUR|0.30 EUR|2.30 EUR|16.60 EUR|Kasa 10|" + MARKO_17
                + "|Kasa 2|" + ANA_17 + "|UKUPNO|26.00 EUR|0.60 EUR|4.10 EUR|30.70 EUR", choose(a, 5));
    }

    @Test
    public void cancelledOrdersAndCashiersShowALineEach() {
        MainActivity a = daily17(port);
        assertEquals(HEADER + "|Ana|1|2.50 EUR", choose(a, 6));
        assertEquals(HEADER + "|Marko|2|2.50 EUR||Ana|1|11.60 EUR", choose(a, 7));
    }

    @Test
    public void soldArticlesHaveColumnsRowsAndABoldTotal() {
        MainActivity a = daily17(port);
        assertEquals(HEADER + "Artikl|Cijena|Količina|Iznos|Kava|1.25|2.00|2.50|Tost|5.80|2.00|11.60|UKUPNO|||14.10",
                choose(a, 8));
        ViewGroup report = a.findViewById(R.id.lytIzvjesce);
        TextView total = report.getChildAt(report.getChildCount() - 2).findViewById(R.id.txtArtIznos);
        assertEquals(Typeface.BOLD, total.getTypeface().getStyle());
    }

    @Test
    public void missingOptionalFieldsAreNamedAndLeftEmpty() throws IOException {
        HttpServer old = answering("{\"Firma\":{\"Red1\":\"A\",\"Red2\":\"B\",\"Red4\":\"C\"},"
                + "\"Izvjesce\":{},\"IzvjSNRBData\":[],\"IzvjData\":[]}");
        try {
            MainActivity a = daily17(old.getAddress().getPort());
            assertTrue(ShadowToast.showedToast("Ne postoji polje \"IzvjTRacData\""));
            assertTrue(ShadowToast.showedToast("Ne postoji polje \"IzvjProdArtData\""));
            assertEquals("A\nB|C|", choose(a, 7));
            assertEquals("A\nB|C||Artikl|Cijena|Količina|Iznos|UKUPNO|||0.00", choose(a, 8));
        } finally {
            old.stop(0);
        }
    }

    @Test
    public void newDatesClearTheReportAndAskAgain() {
        MainActivity a = daily17(port);
        choose(a, 1);
        click(a, R.id.btnKreni);
        assertEquals("", shown(a.findViewById(R.id.lytIzvjesce)));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dtpPopupDateDo).getVisibility());
        pickDates(2026, 11, 16);
        assertEquals("{\"D1\":\"20261216\",\"D2\":\"20261216\"}", a.izvjesceJSON.toString());
    }

    @Test
    public void openTablesListEachTableAndTheTotal() {
        MainActivity a = venue(port, port);
        click(a, R.id.btnOtvStolovi);
        awaitAnswer();
        assertEquals(5, screen(a));
        String live = shown(a.findViewById(R.id.lytLiveIzvjesce));
        assertTrue(live, live.matches("Caffe bar Primjer\nIlica 1, Zagreb\\|OIB 12345678901\\|OTVORENI STOLOVI\n"
                + "\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d\\|Vrijeme\\|Konobar\\|Stol\\|Iznos\\|"
                + "17\\.12\\.2026 11:20:00\\|1 Ana\\|4\\|19\\.10\\|17\\.12\\.2026 11:30:00\\|2 Marko\\|7\\|2\\.50\\|UKUPNO\\|\\|\\|21\\.60"));
        back(a);
        assertEquals(3, screen(a));
        assertEquals("", shown(a.findViewById(R.id.lytLiveIzvjesce)));
    }

    @Test
    public void nullTableIdShowsTheConnectionDialog() throws IOException {
        HttpServer bad = answering("{\"Firma\":{\"Red1\":\"A\",\"Red2\":\"B\",\"Red4\":\"C\"},"
                + "\"OtvStolovi\":{\"ID\":null,\"Vrijeme\":\"2026-12-17T10:00:00\"},\"OtvStoloviData\":[]}");
        try {
            MainActivity a = venue(bad.getAddress().getPort(), bad.getAddress().getPort());
            click(a, R.id.btnOtvStolovi);
            awaitAnswer();
            assertEquals(CONNECTION_FAILED, message(dialog()));
        } finally {
            bad.stop(0);
        }
    }

    @Test
    public void openTablesWithoutTheirDataShowTheJsonErrorAndNothingElse() throws IOException {
        HttpServer bad = answering("{\"Firma\":{\"Red1\":\"A\",\"Red2\":\"B\",\"Red4\":\"C\"}}");
        try {
            MainActivity a = venue(bad.getAddress().getPort(), bad.getAddress().getPort());
            click(a, R.id.btnOtvStolovi);
            awaitAnswer();
            assertEquals(JSON_ERROR, ShadowToast.getTextOfLatestToast());
            assertEquals("", shown(a.findViewById(R.id.lytLiveIzvjesce)));
        } finally {
            bad.stop(0);
        }
    }

    @Test
    public void unreachableOutsideAddressIsRetriedOnTheLocalOne() throws IOException {
        MainActivity a = venue(closedPort(), port);
        click(a, R.id.btnFinDnevno);
        pickDates(2026, 11, 17);
        assertEquals(1, screen(a));
        assertEquals(HEADER + "PROMET|12.00 EUR|0.30 EUR|1.80 EUR|14.10 EUR", choose(a, 1));
    }

    @Test
    public void bothAddressesUnreachableShowTheDialogAndRouteBackOutside() throws IOException {
        int outside = closedPort();
        MainActivity a = venue(outside, closedPort());
        click(a, R.id.btnFinDnevno);
        pickDates(2026, 11, 17);
        assertEquals(CONNECTION_FAILED, message(dialog()));
        assertEquals("" + outside, a.adresaSpajanjaMasterPortString);
        assertFalse(a.lokalno);
    }

    @Test
    public void anAnswerThatIsNotJsonShowsTheJsonError() throws IOException {
        HttpServer bad = answering("<html>nije JSON</html>");
        try {
            daily17(bad.getAddress().getPort());
            assertEquals(JSON_ERROR, ShadowToast.getTextOfLatestToast());
        } finally {
            bad.stop(0);
        }
    }

    static final String CONNECTION_FAILED = "Neuspješno spajanje, provjeriti internet vezu ili pokušati ponovno!";
    static final String JSON_ERROR = "Greška pri obradi JSON podataka!\nKontaktirati BITART.";

    /** A venue whose outside and local addresses are these ports of this machine, picked. */
    static MainActivity venue(int outside, int local) {
        MainActivity a = start();
        fillAndSave(a, "Bar", "127.0.0.1", "" + outside, "127.0.0.1", "" + local);
        click(row(a, 0), R.id.txtNazivObjekta);
        return a;
    }

    /** Picks the dates (year, month from 0, day; a second triple for the period) and waits for the answer. */
    static void pickDates(int... dates) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.dtpPopupDateOd)).updateDate(dates[0], dates[1], dates[2]);
        if (dates.length > 3) {
            ((DatePicker) d.findViewById(R.id.dtpPopupDateDo)).updateDate(dates[3], dates[4], dates[5]);
        }
        click(d.getWindow().getDecorView(), R.id.btnDatumOK);
        awaitAnswer();
    }

    /** Idles the main looper until no progress dialog (the one that can't be cancelled) shows. */
    static void awaitAnswer() {
        for (int i = 0; i < 1000; i++) {
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (!d.isShowing() || shadowOf(d).isCancelable()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no answer");
    }

    static MainActivity daily17(int port) {
        MainActivity a = venue(port, port);
        click(a, R.id.btnFinDnevno);
        pickDates(2026, 11, 17);
        return a;
    }

    static String choose(MainActivity a, int reportType) {
        ((Spinner) a.findViewById(R.id.spnIzborIzvjesca)).setSelection(reportType);
        idle();
        return shown(a.findViewById(R.id.lytIzvjesce));
    }

    /** Every text drawn under the view, in order, joined with '|'. */
    static String shown(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return String.join("|", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static int closedPort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A few-line server that answers every request with the given body. */
    static HttpServer answering(String body) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(b);
            }
        });
        s.start();
        return s;
    }
}
