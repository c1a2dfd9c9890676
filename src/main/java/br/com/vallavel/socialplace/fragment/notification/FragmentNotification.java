/*
 * Shows the signed-in user's notifications in one list, split into a places tab and a people tab
 * that two buttons switch between. The fragment starts on places and loads that tab as its view is
 * created. Each tab switch records the new type in theChosenType and issues a fresh web-service
 * request rather than reusing a list already loaded. The response is routed by the type chosen at
 * the time it arrives: it either fills the list view through a new adapter, or hides the list and
 * shows the empty-state text. A progress dialog covers every request, and a failed request closes
 * the screen.
 */
package br.com.vallavel.socialplace.fragment.notification;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterNotifications;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.models.notification.Notification;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;

import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

public class FragmentNotification extends FragmentBase {

	private Button bt_pessoas;
	private Button bt_lugares;
	private ListView listViewNotifications;
	private ListAdapterNotifications adapterPlaces;
	private ListAdapterNotifications adapterPeoples;
	private TextView txtMsgEmpty;
	private List<Notification> listNotificationPlaces;
	private List<Notification> listNotificationPeoples;

	/**
	 * Both type strings are sent to the service as the notification type and compared
	 * case-insensitively to decide which tab is active.
	 */
	final String NOTIFICATIONTYPE_PERSON = "user";
	final String NOTIFICATIONTYPE_PLACE = "restaurant";
	/**
	 * Starting on the place type makes the first load in onCreateView fetch places, and makes a
	 * first tap on the places button do nothing.
	 */
	String theChosenType = NOTIFICATIONTYPE_PLACE;
	private List<Notification> actualList;
	/**
	 * Page counters start at 1 and are set back to 1 whenever the fragment pauses.
	 */
	private int idxPagePeople = 1;
	private int idxPagePlaces = 1;
	private boolean asking = false;

	public static FragmentNotification newInstance() {
		return new FragmentNotification();
	}

	@Override
	public void setUpActionBar() {
		super.reloadActionBar();

		actionBar.setCustomView(R.layout.actionbar_cadastro);
		TextView tv_titulo = ((TextView) actionBar.getCustomView().findViewById(R.id.tv_actionbar_cadastro));
		tv_titulo.setText(getResources().getString(R.string.notifications));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Resetting here means a fragment that resumes requests page 1 again.
		idxPagePeople = 1;
		idxPagePlaces = 1;

	}

	public FragmentNotification() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_notifications, container, false);

		setUpActionBar();
		// Views must be bound before the listeners are attached and before the first request,
		// because both dereference these fields.
		initViews(root);
		initListeners();
		getNotification();

		return root;
	}

	private void initViews(View root) {
		bt_pessoas = (Button) root.findViewById(R.id.bt_fragment_notifications_pessoas);
		bt_lugares = (Button) root.findViewById(R.id.bt_fragment_notifications_locais);
		listViewNotifications = (ListView) root.findViewById(R.id.lv_fragment_notifications);
		txtMsgEmpty = (TextView) root.findViewById(R.id.tv_fragment_notifications_nenhuma_notification);
	}

	private void initListeners() {

		bt_pessoas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tab that is already active is ignored, so it neither recolours the
				// buttons nor sends a duplicate request.
				if (!theChosenType.equalsIgnoreCase(NOTIFICATIONTYPE_PERSON)) {

					bt_pessoas.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.lightblue_default));
					bt_lugares.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_default));

					theChosenType = NOTIFICATIONTYPE_PERSON;
					verifyAdapterToSendService();
				}
			}
		});
		bt_lugares.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!theChosenType.equalsIgnoreCase(NOTIFICATIONTYPE_PLACE)) {
					bt_pessoas.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_default));
					bt_lugares.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.lightblue_default));

					theChosenType = NOTIFICATIONTYPE_PLACE;
					verifyAdapterToSendService();

				}
			}
		});
	}

	private void verifyAdapterToSendService() {

		// Both branches load the same way, because getNotification itself reads theChosenType to
		// pick the request type and the target list.
		if (theChosenType.equalsIgnoreCase(NOTIFICATIONTYPE_PLACE)) {
			getNotification();
		} else {
			getNotification();
		}

	}

	private void getNotification() {
		// The dialog opened here is closed at the start of both the error callback and the success
		// callback.
		showProgressDialog(true, "Carregando notificações");

		WebServiceInterface.getNotificationList(myGetActivity(), idxPagePlaces, theChosenType, new WebServiceInterface.OnGetNotificationList() {
			@Override
			public void onError(String message) {
				showProgressDialog(false, null);
				showDialogErro(message);
				// After the error dialog is shown, the screen is left by simulating a back press.
				myGetActivity().onBackPressed();
			}

			@Override
			public void onSuccess(List<Notification> listNotificationResponse) {
				showProgressDialog(false, null);
				// The type is read when the response arrives, not when it was requested, so the
				// result is handled as the tab active at that moment.
				if (theChosenType.equalsIgnoreCase(NOTIFICATIONTYPE_PLACE)) {
					setDataPlace(listNotificationResponse);
				} else {
					setDataPeople(listNotificationResponse);
				}
			}
		});

	}

	private void setDataPlace(List<Notification> listSaveResponses) {
		listNotificationPlaces = listSaveResponses;
		// With an empty response the previous adapter stays attached but hidden, and only the
		// empty-state message is visible.
		if (listNotificationPlaces.size() > 0) {
			adapterPlaces = new ListAdapterNotifications(myGetActivity(), 0, listNotificationPlaces);
			setListAdapter(adapterPlaces);
		} else {
			listViewNotifications.setVisibility(View.GONE);
			txtMsgEmpty.setVisibility(View.VISIBLE);
		}

	}

	private void setDataPeople(List<Notification> listSaveResponses) {
		new TypeToken<List<Notification>>() {
		}.getType();
		listNotificationPeoples = listSaveResponses;
		if (listNotificationPeoples.size() > 0) {
			// Only people notifications are reversed in place before display, so the list passed
			// in is altered; for a response of [a, b, c] the adapter receives [c, b, a].
			Collections.reverse(listNotificationPeoples);
			adapterPeoples = new ListAdapterNotifications(myGetActivity(), 0, listNotificationPeoples);
			setListAdapter(adapterPeoples);
		} else {
			listViewNotifications.setVisibility(View.GONE);
			txtMsgEmpty.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Visibility is restored here because an earlier empty response may have hidden the list and
	 * shown the message.
	 */
	private void setListAdapter(ListAdapterNotifications adapter) {
		this.listViewNotifications.setAdapter(adapter);
		listViewNotifications.setVisibility(View.VISIBLE);
		txtMsgEmpty.setVisibility(View.GONE);
	}

}
