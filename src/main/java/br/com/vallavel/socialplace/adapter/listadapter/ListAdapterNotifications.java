/*
 * Fills a ListView with Notification items held by the ArrayAdapter, each row showing the title
 * and the message in a cell_notification view.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.models.notification.Notification;

import java.util.List;

/**
 * One row per notification: its title and its message.
 */
public class ListAdapterNotifications extends ArrayAdapter<Notification> {

    public ListAdapterNotifications(Context context, int resource, List<Notification> list) {
        super(context, resource, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused instead of inflating again. Both text views are
        // rewritten below, so no text from the row's earlier item stays.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.cell_notification, parent, false);
        // getItem reads from the list handed to the ArrayAdapter constructor.
        Notification notification = getItem(position);
        ((TextView) view.findViewById(R.id.tv_notification_titulo)).setText(notification.getTitle());
        ((TextView) view.findViewById(R.id.tv_notification_mensagem)).setText(notification.getMessage());
        return view;
    }
}
