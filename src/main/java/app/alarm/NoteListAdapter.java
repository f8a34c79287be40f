/*
 * Fills a RecyclerView with BookmarkItem rows, each showing its 1-based position and its creation
 * time formatted relative to the current date. onCreateViewHolder inflates a row layout, and
 * NoteViewHolder keeps its two text views so that onBindViewHolder can set them without further
 * lookups. The list passed to the constructor is read directly on every bind and count.
 */
package app.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.backup.BookmarkItem;

import app.res.AppResources;

import com.bravolor.mainmodel.helper.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NoteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Kept by reference; getItemCount and onBindViewHolder read it directly.
     */
    List<BookmarkItem> notes;

    public NoteListAdapter(Context c, List<BookmarkItem> notes)
    {
        this.context = c;
        this.notes = notes;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        BookmarkItem e = this.notes.get(position);
        NoteViewHolder vh = (NoteViewHolder)holder;
        // The long literal makes the product long, so a seconds value such as 1,700,000,000
        // becomes 1,700,000,000,000 ms without int overflow.
        long itemCreatedLong = e.createdSeconds*1000L;
        long now = System.currentTimeMillis();
        Date itemCreatedDate = new Date(itemCreatedLong);
        Calendar itemCreatedCal = Calendar.getInstance();
        itemCreatedCal.setTime(itemCreatedDate);
        Date nowDate = new Date(now);
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(nowDate);
        // Year, month and day of month are compared in the device's default time zone, since both
        // calendars come from Calendar.getInstance().
        int itemYear = itemCreatedCal.get(Calendar.YEAR);
        int itemMonth = itemCreatedCal.get(Calendar.MONTH);
        int itemDay = itemCreatedCal.get(Calendar.DATE);
        int nowYear = nowCal.get(Calendar.YEAR);
        int nowMonth = nowCal.get(Calendar.MONTH);
        int nowDay = nowCal.get(Calendar.DATE);
        String dateText;
        // Same day shows only the time; same year but another day shows "dd MMMM" (e.g. "05
        // march"); another year also shows the year (e.g. "march 05, 2021").
        if(itemYear == nowYear)
        {
            if(itemMonth == nowMonth)
            {
                if(itemDay == nowDay)
                {
                    // Today show hours & mins
                    SimpleDateFormat sdf = new SimpleDateFormat(Settings.is24HourFormat(this.context)  ? "HH:mm" : "hh:mm a" );
                    String ddate = sdf.format(itemCreatedCal.getTime());
                    // Lowercasing turns the 12-hour marker into "am"/"pm", e.g. "03:05 pm"; in
                    // 24-hour mode the same moment is "15:05".
                    dateText = ddate.toLowerCase(Locale.ENGLISH);
                }
                else
                {
                    // Current month
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM");
                    // Month names come from the default locale, because the format is built
                    // without an explicit one.
                    String ddate = sdf.format(itemCreatedCal.getTime());
                    dateText = ddate.toLowerCase(Locale.ENGLISH);
                }
            }
            else
            {
                // Current year
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM");
                String ddate = sdf.format(itemCreatedCal.getTime());
                dateText = ddate.toLowerCase(Locale.ENGLISH);
            }
        }
        else
        {
            // Different year show date with year
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
            // Lowercased like the other branches, so month names appear in lower case everywhere.
            String ddate = sdf.format(itemCreatedCal.getTime());
            dateText = ddate.toLowerCase(Locale.ENGLISH);
        }

        vh.dateText.setText(dateText);
        // Position is 0-based, so the first row shows "1. ".
        vh.indexText.setText((position+1)+". ");
        vh.itemView.setClickable(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // LayoutInflater Object that's why we need a context for this adapter
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);

        // Inflate XML. Last parameter: False- don't immediately attach it to the root(parent)
        View view = layoutInflater.inflate(AppResources.LayoutRes.noteListItem, parent, false);

        // Return a NoteViewHolder wrapping the inflated View(view)
        return new NoteViewHolder(view);

    }



    @Override
    public int getItemCount() {
        return this.notes.size();
    }

    private class NoteViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Cached at creation so onBindViewHolder sets the text without calling findViewById again.
         */
        public TextView dateText, indexText;
        NoteViewHolder(View itemView)
        {
            super(itemView);
            indexText = itemView.findViewById(AppResources.IdRes.noteIndex);
            dateText = itemView.findViewById(AppResources.IdRes.noteDate);
        }
    }
}
