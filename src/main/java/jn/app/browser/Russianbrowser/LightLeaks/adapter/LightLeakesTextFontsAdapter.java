/*
 * Lists asset fonts as RecyclerView rows that preview each typeface on the text "Abcd", and
 * applies a tapped font to the editing fragment's static text bubble. The list and context live in
 * static fields so that the static view holder's click handler can reach them. Each new adapter
 * therefore replaces them for every instance. The row position passes from binding to the click
 * handler as the text view's tag.
 */
package jn.app.browser.Russianbrowser.LightLeaks.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jn.app.browser.Russianbrowser.LightLeaks.fragment.filter.LightLeakesFinalImageFragment;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.bean.DataModel;

public class LightLeakesTextFontsAdapter extends RecyclerView.Adapter<LightLeakesTextFontsAdapter.MyViewHolder> {
    private static Context mContext;
    public static ArrayList<DataModel> fontsaArrayList;

    /**
     * The constructor overwrites the shared static fields, so the most recently built adapter
     * decides what every holder's click reads.
     */
    public LightLeakesTextFontsAdapter(ArrayList<DataModel> fontArrayList, Context mcontext) {
        fontsaArrayList = fontArrayList;
        mContext = mcontext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating Layout
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.xpro_font_adapter, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the shared static list.
        return fontsaArrayList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The click handler in MyViewHolder parses this tag back into an index.
        holder.textView.setTag("" + position);
        // getDirName is used as an asset path, and a new Typeface is created on every bind.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), fontsaArrayList.get(position).getDirName());
        holder.textView.setTypeface(typeface);
        holder.textView.setText("Abcd");

    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public MyViewHolder(View itemView) {
            super(itemView);

            this.textView = itemView.findViewById(R.id.txtfonts);
            // The listener is set once per inflated row and reads the current tag on each tap, so
            // it stays correct after the row is rebound to another position.
            textView.setOnClickListener(view -> {
                int position = Integer.parseInt(view.getTag().toString());

                try {
                    // A failure here, such as a missing asset, is printed and leaves the bubble's
                    // font unchanged.
                    Typeface myTypeface = Typeface.createFromAsset(mContext.getAssets(), fontsaArrayList.get(position).getDirName());
                    LightLeakesFinalImageFragment.textbubble.setTypeface(myTypeface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });


        }
    }

}
