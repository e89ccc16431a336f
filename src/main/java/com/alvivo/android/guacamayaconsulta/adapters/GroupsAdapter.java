/*
 * Binds a list of group maps from AdminActivity to rows that show the group name, its user count
 * and a status button. Rows are recycled using a Holder stored in the view tag. Each bind reads
 * NOMBRE, USUARIOS and ACTIVADO from the item and wires the button to call
 * AdminActivity.changeStatus with that group's ID and its current status.
 */
package com.alvivo.android.guacamayaconsulta.adapters;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvivo.android.guacamayaconsulta.AdminActivity;
import com.alvivo.android.guacamayaconsulta.R;
import com.alvivo.android.guacamayaconsulta.utils.AppFonts;

import java.util.ArrayList;
import java.util.Map;

public class GroupsAdapter extends ArrayAdapter<Map<String, Object>> {

    AdminActivity context;
    int layoutResourceId;
    ArrayList<Map<String, Object>> data;

    public GroupsAdapter(AdminActivity context, ArrayList<Map<String, Object>> data) {
        super(context, R.layout.row_grupo, data);
        this.context = context;
        this.layoutResourceId = R.layout.row_grupo;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        Holder holder;

        // A new row is inflated, and its views are looked up and styled, only once; a recycled row
        // reuses the Holder kept in its tag.
        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new Holder();
            holder.nombreLabel         = (TextView) row.findViewById(R.id.label1);
            holder.usuariosLabel       = (TextView) row.findViewById(R.id.label2);
            holder.enableButton        = (ImageButton) row.findViewById(R.id.btnEnable);

            holder.nombreLabel.setTypeface(AppFonts.getBold(context));
            holder.usuariosLabel.setTypeface(AppFonts.getRegular(context));

            row.setTag(holder);

        } else {
            holder = (Holder) row.getTag();
        }

        final Map<String, Object> item = data.get(position);

        // Passing the name through Html.fromHtml and back to plain text turns entities into
        // characters, e.g. A &amp; B becomes A & B.
        holder.nombreLabel.setText(Html.fromHtml((String)item.get("NOMBRE")).toString());
        // The count is inserted as given, e.g. a USUARIOS of 12 shows as 12 Usuarios.
        holder.usuariosLabel.setText(String.format("%s Usuarios", item.get("USUARIOS")));
        // ACTIVADO must be a numeric string. 1 picks the available icon, 2 the schedule icon, and
        // any other number, such as 0, the unavailable one.
        final int status = Integer.parseInt((String) item.get("ACTIVADO"));
        int image;
        if(status == 1)
            image = R.drawable.icn_available;
        else if(status == 2)
            image = R.drawable.icn_horario;
        else
            image = R.drawable.icn_unavailable;

        holder.enableButton.setImageResource(image);
        // The listener is replaced on every bind, so a recycled row reports the group it now holds
        // rather than the one it first showed.
        holder.enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.changeStatus((String) item.get("ID"), status);
            }
        });
        return row;
    }

    private class Holder {
        TextView nombreLabel;
        TextView usuariosLabel;
        ImageButton enableButton;
    }

    @Override
    public int getCount() {
        return data.size();
    }

}
