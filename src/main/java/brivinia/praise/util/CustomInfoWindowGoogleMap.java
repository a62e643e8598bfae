/*
 * Fills a map marker's info window with the marker title and with its snippet read as an AQHI
 * number, coloured by band and capped at "10+". Returning null from getInfoWindow makes the map
 * keep its default frame and ask getInfoContents for the inside.
 */
package brivinia.praise.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import brivinia.praise.R;

public class CustomInfoWindowGoogleMap implements GoogleMap.InfoWindowAdapter{
    private Context context;

    public CustomInfoWindowGoogleMap(Context context){
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // context must be an Activity, or this cast throws ClassCastException.
        View view = ((Activity)context).getLayoutInflater().inflate(R.layout.info_window, null);

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView number = (TextView) view.findViewById(R.id.num);
        title.setText(marker.getTitle());

        double num;
        if(marker.getSnippet()!=null) {
            // A snippet that is not a number throws NumberFormatException; a missing snippet
            // becomes -1, which colours green and shows the unknown string.
            num = Double.parseDouble(marker.getSnippet());
        }else{
            num = -1;
        }
        if(num < 4){
            number.setTextColor(context.getResources().getColor(R.color.labelGreen));
        }else if(num >= 4 && num < 7){
            number.setTextColor(context.getResources().getColor(R.color.labelOrange));
        }else if(num == 7){
            number.setTextColor(context.getResources().getColor(R.color.labelRed));
        }else if(num >= 8 && num <=10){
            number.setTextColor(context.getResources().getColor(R.color.labelBrown));
        }else{
            number.setTextColor(context.getResources().getColor(R.color.labelBlack));
        }
        // Values of 0 or below show the unknown string, 0 < num <= 10 shows the snippet text
        // unchanged so "3.0" stays "3.0", and 12 shows "10+".
        if(num <= 10 && num > 0) {
            number.setText(marker.getSnippet());
        }else if(num > 10){
            number.setText("10+");
        }else{
            number.setText(context.getResources().getString(R.string.unknown));
        }
        return view;
    }
}
