/*
 * Lists asset fonts as the sample text "Abcd", each drawn in its own font, and a tap applies that
 * font to BokehFinalImageFragment.textbubble. The context and font list are static fields set by
 * the constructor, so the static view holder's listener can reach them. The row position travels
 * through the TextView tag: onBindViewHolder writes it and the listener parses it back. Creating
 * another adapter replaces both statics for every existing holder.
 */
package jn.app.browser.Russianbrowser.BokehEffect.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jn.app.browser.Russianbrowser.BokehEffect.fragment.filter.BokehFinalImageFragment;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.bean.DataModel;

public class BokehTextFontsAdapter extends RecyclerView.Adapter<BokehTextFontsAdapter.MyViewHolder> {

    /**
     * Static so the static MyViewHolder listener can load assets; it is shared by every instance
     * of the adapter.
     */
    private static Context mContext;
    public static ArrayList<DataModel> fontsaArrayList;



    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.textView  = (TextView) itemView.findViewById(R.id.txtfonts);

            // Attached once when the holder is created, so the listener reads the position from
            // the tag instead of capturing it; for example, tag "2" loads the asset path from
            // index 2's getDirName.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position=Integer.parseInt(v.getTag().toString());

                    try {
                        // Any exception from loading the asset or setting the typeface is printed,
                        // and the tap changes nothing.
                        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), fontsaArrayList.get(position).getDirName());
                        BokehFinalImageFragment.textbubble.setTypeface(typeface);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


        }
    }

    public BokehTextFontsAdapter(ArrayList<DataModel> data, Context context) {
        BokehTextFontsAdapter.fontsaArrayList = data;
        BokehTextFontsAdapter.mContext=context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.xpro_font_adapter, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {
        // Rewritten on each bind, so a recycled holder reports its current position to the click
        // listener.
        holder.textView.setTag(""+listPosition);
        // Loads the typeface from the row's asset path on every bind, so the sample text shows in
        // that font.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), fontsaArrayList.get(listPosition).getDirName());
        holder.textView.setTypeface(typeface);
        holder.textView.setText("Abcd");
    }

    @Override
    public int getItemCount() {
        return fontsaArrayList.size();
    }
}
