/*
 * Shows every font asset as the sample text "Abcd" in its own typeface, and applies a tapped font
 * to PhotoLabFinalImageFragment.textbubble. The font list and context are static fields, so each
 * new adapter replaces them for every holder, and the static nested holder reaches them through
 * the class. Binding stores the row position in the view's tag, and the click handler parses it
 * back to find the font's asset path.
 */
package jn.app.browser.Russianbrowser.PhotoLab.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jn.app.browser.Russianbrowser.PhotoLab.fragments.filter.PhotoLabFinalImageFragment;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.bean.DataModel;

public class PhotoLabTextFontsAdapter extends RecyclerView.Adapter<PhotoLabTextFontsAdapter.MyViewHolder> {
    /**
     * Static and shared by every instance; the constructor overwrites it, so the most recently
     * created adapter decides what all holders read.
     */
    public static ArrayList<DataModel> fontsaArrayList;

    private static Context mContext;


    public PhotoLabTextFontsAdapter(ArrayList<DataModel> data, Context context) {
        this.fontsaArrayList = data;
        this.mContext = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public PhotoLabTextFontsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.xpro_font_adapter, parent, false);
        return new PhotoLabTextFontsAdapter.MyViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {


        // The click listener set in MyViewHolder reads this tag to know which font row was tapped.
        holder.textView.setTag(position + "");

        // getDirName is used as a path inside the assets folder. createFromAsset throws if the
        // asset cannot be loaded, and this call has no catch.
        Typeface customFont = Typeface.createFromAsset(mContext.getAssets(),
                fontsaArrayList.get(position).getDirName());
        holder.textView.setTypeface(customFont);
        holder.textView.setText("Abcd");

    }


    @Override
    public int getItemCount() {
        return fontsaArrayList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView;


        public MyViewHolder(View itemView) {
            super(itemView);
            this.textView = (TextView) itemView.findViewById(R.id.txtfonts);

            // The listener is attached once when the holder is created and relies on the tag from
            // the latest bind. Example: a tag of "3" selects fontsaArrayList entry 3.
            this.textView.setOnClickListener((View v) -> {
                int pos = Integer.parseInt(v.getTag().toString());

                try {

                    Typeface customFont = Typeface.createFromAsset(mContext.getAssets(),
                            PhotoLabTextFontsAdapter.fontsaArrayList.get(pos).getDirName());
                    PhotoLabFinalImageFragment.textbubble.setTypeface(customFont);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }
}
