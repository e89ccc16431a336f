/*
 * Renders search result rows with an optional company header, an alternating background,
 * condition, a CATEGORIA-SUBCATEGORIA-ARTICULO code, description, formatted price, stock count and
 * BLOQUEOS value. Each row's views are looked up and given their typefaces once, then kept in a
 * Holder in the row tag, so getView on a recycled row only rebinds data. The header depends on the
 * COMPANY key, which SearchResultsActivity puts only on the first item of each company.
 */
package com.alvivo.android.guacamayaconsulta.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvivo.android.guacamayaconsulta.R;
import com.alvivo.android.guacamayaconsulta.utils.AppFonts;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class SearchResultsAdapter extends ArrayAdapter<Map<String, Object>> {

    Activity context;
    int layoutResourceId;
    ArrayList<Map<String, Object>> data;

    public SearchResultsAdapter(Activity context, ArrayList<Map<String, Object>> data) {
        super(context, R.layout.row_search_result, data);
        this.context = context;
        this.layoutResourceId = R.layout.row_search_result;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        Holder holder = null;

        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new Holder();
            holder.companyLayout = (RelativeLayout) row.findViewById(R.id.companyLayout);
            holder.companyLabel     = (TextView) row.findViewById(R.id.compania);
            holder.nuevosLabel      = (TextView) row.findViewById(R.id.label1);
            holder.codigoLabel      = (TextView) row.findViewById(R.id.label2);
            holder.descripcionLabel = (TextView) row.findViewById(R.id.label3);
            holder.precioLabel      = (TextView) row.findViewById(R.id.label4);
            holder.bloqueadoLabel   = (TextView) row.findViewById(R.id.label5);
            holder.stockLabel = (TextView) row.findViewById(R.id.label7);
            holder.bloqueado = (ImageView) row.findViewById(R.id.fondoBloqueado);
            holder.stock = (ImageView) row.findViewById(R.id.fondoStock);
            holder.fondo = (ImageView) row.findViewById(R.id.fondo);

            Typeface semibold = AppFonts.getSemiBold(context);
            Typeface regular = AppFonts.getRegular(context);
            holder.companyLabel.setTypeface(AppFonts.getMontserrat(context));
            holder.nuevosLabel.setTypeface(regular);
            holder.codigoLabel.setTypeface(semibold);
            holder.descripcionLabel.setTypeface(regular);
            holder.precioLabel.setTypeface(regular);
            holder.bloqueadoLabel.setTypeface(semibold);
            holder.stockLabel.setTypeface(semibold);

            // label6 and label8 are only styled and never get per-item text, so they are not kept
            // in the Holder.
            TextView labelc = (TextView) row.findViewById(R.id.label6);
            labelc.setTypeface(regular);

            TextView labele = (TextView) row.findViewById(R.id.label8);
            labele.setTypeface(regular);

            row.setTag(holder);
        } else {
            holder = (Holder) row.getTag();
        }

        final Map<String, Object> item = data.get(position);

        // Both branches are needed: a recycled row that showed a header must hide it again, and
        // GONE also removes the space it took.
        if (item.containsKey("COMPANY")) {
            holder.companyLayout.setVisibility(View.VISIBLE);
            holder.companyLabel.setText((String) item.get("COMPANY"));
        }else{
            holder.companyLayout.setVisibility(View.GONE);
        }

        // Even positions hide the background image and odd ones show it, so rows 0, 2 and 4 look
        // different from rows 1, 3 and 5.
        if (position % 2 == 0)
            holder.fondo.setVisibility(View.INVISIBLE);
        else
            holder.fondo.setVisibility(View.VISIBLE);

        // Only the string 1 yields Nuevos; any other value, including a missing key, gives Usados.
        holder.nuevosLabel.setText("1".equals(item.get("NUEVOS")) ? "Nuevos" : "Usados");
        // E.g. CATEGORIA 12, SUBCATEGORIA 3 and ARTICULO 45 show as 12-3-45; a missing part prints
        // as null.
        holder.codigoLabel.setText(String.format("%s-%s-%s", item.get("CATEGORIA"), item.get("SUBCATEGORIA"), item.get("ARTICULO")));
        holder.descripcionLabel.setText((String) item.get("DESCRIPCION"));

        // PRECIO_D must be an integer string. Locale.US groups thousands with commas whatever the
        // device locale, e.g. 1234567 shows as Precio: 1,234,567.
        int precio = Integer.parseInt((String)item.get("PRECIO_D"));
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
        String precioFormatted = formatter.format(precio);
        holder.precioLabel.setText("Precio: " + precioFormatted);

        // STOCK must also be an integer string. It is shown as parsed, so 007 displays as 7.
        int stockVal = Integer.parseInt((String)item.get("STOCK"));
        holder.stockLabel.setText(stockVal+"");
        holder.bloqueadoLabel.setText((String)item.get("BLOQUEOS"));

        // The stock value picks one colour for both the stock and the blocked backgrounds: 0 gives
        // red, 1 blue, and anything above 1 black.
        if(stockVal == 0){
            holder.stock.setImageResource(R.drawable.img_stock_red);
            holder.bloqueado.setImageResource(R.drawable.img_stock_red);
        }else if(stockVal == 1){
            holder.stock.setImageResource(R.drawable.img_stock_blue);
            holder.bloqueado.setImageResource(R.drawable.img_stock_blue);
        } else if(stockVal > 1){
            holder.stock.setImageResource(R.drawable.img_stock_black);
            holder.bloqueado.setImageResource(R.drawable.img_stock_black);
        }


        return row;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    private class Holder {
        ImageView fondo;
        TextView companyLabel;
        TextView nuevosLabel;
        TextView codigoLabel;
        TextView descripcionLabel;
        TextView precioLabel;
        TextView stockLabel;
        TextView bloqueadoLabel;
        ImageView bloqueado;
        ImageView stock;
        RelativeLayout companyLayout;
    }

}
