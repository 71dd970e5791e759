/*
 * Lists fonts from the app's assets, each row drawing the sample "Abcd" in its own typeface, and
 * applies a tapped row's typeface to PhotoMagicFinalImageFragment.textbubble. The list and context
 * are static fields set by the constructor so the static view holder's listener can reach them;
 * creating another adapter therefore replaces them for every holder. The row position travels from
 * onBindViewHolder to the listener as the view's tag.
 */
package jn.app.browser.Russianbrowser.PhotoMagic.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jn.app.browser.Russianbrowser.PhotoMagic.feagment.filter.PhotoMagicFinalImageFragment;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.bean.DataModel;

public class PhotoMagicTextFontsAdapter extends RecyclerView.Adapter<PhotoMagicTextFontsAdapter.MyViewHolder> {

    private static Context mContext;
    public static ArrayList<DataModel> fontsaArrayList;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        public MyViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.txtfonts);

            this.textView.setOnClickListener(v -> {
                // The tag is the position string written in onBindViewHolder; for example "3"
                // picks fontsaArrayList.get(3).
                final int x = Integer.parseInt(v.getTag().toString());
                try {
                    // getDirName serves as the asset path of the font; if loading fails the error
                    // is printed and the text bubble keeps its current typeface.
                    Typeface font = Typeface.createFromAsset(mContext.getAssets(),fontsaArrayList.get(x).getDirName());
                    PhotoMagicFinalImageFragment.textbubble.setTypeface(font);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }
    public PhotoMagicTextFontsAdapter(ArrayList<DataModel> fontsaArrayList,Context context) {
        this.fontsaArrayList = fontsaArrayList;
        this.mContext = context;
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xpro_font_adapter, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return fontsaArrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.textView.setTag("" + position);
        // A new Typeface is created from assets on every bind, with nothing cached between rows.
        Typeface font = Typeface.createFromAsset(mContext.getAssets(),fontsaArrayList.get(position).getDirName());
        holder.textView.setTypeface(font);
        holder.textView.setText("Abcd");
    }

}
