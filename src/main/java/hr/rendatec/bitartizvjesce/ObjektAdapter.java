/*
 * List adapter that draws one row per Objekt from the list it was built with. Each row shows the
 * object's name plus edit and delete buttons. Subclasses decide what the three clicks do by
 * implementing the abstract handlers, which receive the row position. The vidljivi flag switches
 * all rows between a pick mode and an edit mode. In pick mode the buttons are hidden and the name
 * is clickable. In edit mode the buttons are shown and the name is disabled.
 */
package hr.rendatec.bitartizvjesce;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjektAdapter extends ArrayAdapter<Objekt> {

    private boolean vidljivi;
    private List<Objekt> objektList = new ArrayList<>();
    private Context mContext;

    public ObjektAdapter(Context context, List<Objekt> objekti, boolean vidljivi) {
        super(context, 0, objekti);
        mContext = context;
        // The same list is passed to super and kept here, so changes made through the ArrayAdapter
        // methods are visible to getView.
        objektList = objekti;
        setVidljivi(vidljivi);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Recycled rows keep the listeners they had before, so every listener below is set again
        // each time to capture the current position.
        View listItem = convertView;
        if (listItem == null) {
            // Passing false leaves the ListView to attach the row itself.
            listItem = LayoutInflater.from(mContext).inflate(
                    R.layout.dodavanje_objekta, parent, false
            );
        }
        final Objekt objekt = objektList.get(position);
        TextView txtObjekt = listItem.findViewById(R.id.txtNazivObjekta);
        txtObjekt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtNazivOnClickEvent(position);
            }
        });
        Button btnIzbrisi = listItem.findViewById(R.id.btnBrisiKasu);
        btnIzbrisi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonIzbrisiOnClickEvent(position);
            }
        });
        Button btnUredi = listItem.findViewById(R.id.btnUrediKasu);
        btnUredi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonUrediClickEvent(position);
            }
        });
        // Both branches set every property, so a recycled row never keeps the other mode's state.
        if (!isVidljivi()) {
            btnUredi.setVisibility(View.GONE);
            btnIzbrisi.setVisibility(View.GONE);
            txtObjekt.setEnabled(true);
        } else {
            btnUredi.setVisibility(View.VISIBLE);
            btnIzbrisi.setVisibility(View.VISIBLE);
            txtObjekt.setEnabled(false);
        }
        txtObjekt.setText(objekt.getNaziv());
        return listItem;
    }

    protected abstract void txtNazivOnClickEvent(int position);

    public abstract void buttonIzbrisiOnClickEvent(int position);

    public abstract void buttonUrediClickEvent(int position);

    public boolean isVidljivi() {
        return vidljivi;
    }

    /**
     * This only stores the flag; rows already on screen change only when getView runs again.
     */
    public void setVidljivi(boolean vidljivi) {
        this.vidljivi = vidljivi;
    }


}
