package app.backup;

import android.view.View;

import app.res.StringIds;
import com.bravolor.mainmodel.helper.Helper;

class DeleteClickListener implements View.OnClickListener {
    final BookmarkAdapter adapter;
    final BookmarkItem item;
    final int position;

    DeleteClickListener(BookmarkAdapter adapter, BookmarkItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Helper.showConfirmDialog(
                StringIds.delete_confirm,
                0, adapter.context, false, false,
                new ConfirmDeleteListener(this));
    }
}
