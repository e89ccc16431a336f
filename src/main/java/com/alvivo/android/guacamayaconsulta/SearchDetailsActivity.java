/*
 * Shows one article's details, passed in as string extras of the launching Intent, and lets the
 * user step a discount up and down while prices are recomputed. onCreate fills the labels, parses
 * stock, maximum discount, two prices and the tax into fields, then calls resetPrecios.
 * masDescuento and menosDescuento change desc within 0 to maxDesc and call resetPrecios, which
 * redraws the discount and both price labels through getPrecioString. These methods use label
 * fields assigned in onCreate, so onCreate must run first.
 */
package com.alvivo.android.guacamayaconsulta;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvivo.android.guacamayaconsulta.utils.AppFonts;
import com.alvivo.android.guacamayaconsulta.utils.UiUtils;

import java.text.NumberFormat;
import java.util.Locale;

public class SearchDetailsActivity extends AppCompatActivity {

    boolean isNuevo;

    /**
     * Current discount in whole percent; starts at 0 and is kept between 0 and maxDesc by the step
     * methods.
     */
    int desc;
    /**
     * Upper limit for desc in percent, after onCreate scales the server level by 5.
     */
    int maxDesc;
    int precioC;
    /**
     * Price shown without the user discount, because getPrecioString is called with esExterior
     * true for it.
     */
    int precioX;
    /**
     * Tax percent applied after the discount.
     */
    int impuesto;

    /**
     * US grouping puts commas between thousands, e.g. 12500 becomes "12,500".
     */
    NumberFormat format = NumberFormat.getNumberInstance(Locale.US);

    TextView descuentoLabel;
    TextView precioCLabel;
    TextView precioXLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_details);
        getSupportActionBar().show();
        UiUtils.setBackActionBar(UiUtils.setActionBar(getSupportActionBar(), getLayoutInflater(), "Detalles", this), this);

        Intent intent = getIntent();

        Typeface low = AppFonts.getRegular(this);
        Typeface med = AppFonts.getSemiBold(this);

        isNuevo = "1".equals(intent.getStringExtra("NUEVOS"));

        TextView label0 = (TextView) findViewById(R.id.label0);
        label0.setTypeface(low);
        label0.setText("1".equals(intent.getStringExtra("NUEVOS")) ? "Nuevos" : "Usados");

        TextView label1 = (TextView) findViewById(R.id.label1);
        label1.setTypeface(med);
        label1.setText(String.format("%s-%s-%s", intent.getStringExtra("CATEGORIA"), intent.getStringExtra("SUBCATEGORIA"), intent.getStringExtra("ARTICULO")));

        TextView label2 = (TextView) findViewById(R.id.label2);
        label2.setTypeface(low);
        label2.setText(intent.getStringExtra("DESCRIPCION"));

        ImageView fondoStock = (ImageView) findViewById(R.id.fondoStock);
        ImageView fondoBloqueado = (ImageView) findViewById(R.id.fondoBloqueado);
        TextView label3 = (TextView) findViewById(R.id.label3);
        TextView label4 = (TextView) findViewById(R.id.label4);
        TextView label5 = (TextView) findViewById(R.id.label5);
        TextView label6 = (TextView) findViewById(R.id.label6);

        label3.setTypeface(low);
        label4.setTypeface(med);
        label5.setTypeface(low);
        label6.setTypeface(med);

        // parseInt throws NumberFormatException when the extra is absent or not numeric, which
        // ends onCreate with an exception; the same holds for the other parsed extras.
        int stock = Integer.parseInt(intent.getStringExtra("STOCK"));

        label4.setText(stock + "");
        label6.setText(intent.getStringExtra("BLOQUEOS"));

        // Zero stock picks red, exactly one picks blue, more picks black; a negative value leaves
        // both images unchanged.
        if(stock == 0){
            fondoStock.setImageResource(R.drawable.img_stock_red);
            fondoBloqueado.setImageResource(R.drawable.img_stock_red);
        }else if(stock == 1){
            fondoStock.setImageResource(R.drawable.img_stock_blue);
            fondoBloqueado.setImageResource(R.drawable.img_stock_blue);
        }else if(stock > 1){
            fondoStock.setImageResource(R.drawable.img_stock_black);
            fondoBloqueado.setImageResource(R.drawable.img_stock_black);
        }

        TextView label7 = (TextView) findViewById(R.id.label7);
        TextView label8 = (TextView) findViewById(R.id.label8);

        label7.setTypeface(low);
        label8.setTypeface(low);

        String loc = intent.getStringExtra("UBICACION");
        String extencion = intent.getStringExtra("EXTENCION");
        label8.setText(loc + "  " + extencion);

        TextView label9 = (TextView) findViewById(R.id.label9);
        TextView label10 = (TextView) findViewById(R.id.label10);

        label9.setTypeface(low);
        label10.setTypeface(low);

        // E.g. a level of 4 becomes 20, so desc can go up to 20%.
        maxDesc = Integer.parseInt(intent.getStringExtra("DESCUENTO"));

        // the server sends the discount level in steps of 5%
        maxDesc = maxDesc * 5;

        label10.setText(maxDesc + "%");

        TextView label11 = (TextView) findViewById(R.id.label11);
        descuentoLabel = (TextView) findViewById(R.id.label12);

        label11.setTypeface(low);
        descuentoLabel.setTypeface(med);

        descuentoLabel.setText(desc + "%");

        TextView label13 = (TextView) findViewById(R.id.label13);
        precioCLabel = (TextView) findViewById(R.id.label14);

        label13.setTypeface(low);
        precioCLabel.setTypeface(low);

        precioC = Integer.parseInt(intent.getStringExtra("PRECIO_D"));
        impuesto = Integer.parseInt(intent.getStringExtra("IMPUESTO"));

        TextView label15 = (TextView) findViewById(R.id.label15);
        precioXLabel = (TextView) findViewById(R.id.label16);

        label15.setTypeface(low);
        precioXLabel.setTypeface(low);

        precioX = Integer.parseInt(intent.getStringExtra("PRECIO_X"));

        // Runs only after descuentoLabel, precioCLabel, precioXLabel, precioC, precioX and
        // impuesto are all set, since resetPrecios reads every one of them.
        resetPrecios();

        TextView label17 = (TextView) findViewById(R.id.label17);
        TextView label18 = (TextView) findViewById(R.id.label18);

        label17.setTypeface(low);
        label18.setTypeface(low);

        label18.setText(intent.getStringExtra("APLICACIONES"));

    }

    /**
     * Adds one percentage point per call; calls at maxDesc change nothing.
     */
    public void masDescuento(View view){
        if(desc < maxDesc) {
            desc++;
            resetPrecios();
        }
    }

    /**
     * Removes one percentage point per call; calls at 0 change nothing.
     */
    public void menosDescuento(View view){
        if(desc > 0) {
            desc--;
            resetPrecios();
        }
    }

    /**
     * Takes the discount off first, then adds tax to the discounted amount; e.g. precio 10000,
     * desc 10, impuesto 13 gives 9000 and 9000 × 113 / 100 = 10170, shown as "₡9,000  IVI:
     * ₡10,170". intValue drops any fraction instead of rounding.
     */
    private String getPrecioString(int precio, boolean esExterior){
        int descuento = esExterior ? 0 : desc;

        Double pMenDescuento = precio * (100.0 - descuento) / 100.0;
        Double pConImpuesto = pMenDescuento * (100.0 + impuesto) / 100.0;

        return String.format("₡%s  IVI: ₡%s", format.format(pMenDescuento.intValue()), format.format(pConImpuesto.intValue()));
    }

    private void resetPrecios(){
        descuentoLabel.setText(desc + "%");
        precioCLabel.setText(getPrecioString(precioC, false));
        precioXLabel.setText(getPrecioString(precioX, true));

        // The discounted price turns grey while any discount is applied and returns to white at
        // 0%.
        if(desc > 0){
            precioCLabel.setTextColor(Color.parseColor("#AAAAAA"));
        }else{
            precioCLabel.setTextColor(Color.WHITE);
        }
    }



}
