/*
 * Shows the user's saved contacts as a scrolling list grouped by country and state, with a
 * pull-to-refresh gesture and a button that opens contact sync. A background task reads the
 * contact list stored as JSON in preferences and drops contacts flagged as deleted. It then groups
 * the rest, sorts the groups and flattens them into the rows list, which the adapter receives on
 * the UI thread. Each load, first from onCreateView and again on every pull to refresh, resets
 * rows before rebuilding it.
 */
package com.prisazo.find.number.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prisazo.find.number.Activity.ContactSyncActivity;
import com.prisazo.find.number.MainActivity;
import com.prisazo.find.number.Model.LocationData;
import com.prisazo.find.number.Model.StateData;
import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.prisazo.find.number.adapter.LocationAdapter;
import com.prisazo.find.number.contacts.Contact;
import com.prisazo.find.number.Utils.NetworkChecker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ContactListFragment extends Fragment {
	private Context context;
	private MainActivity activity;
	ArrayList<StateData> contactGroups;
	ArrayList<String> names;
	ArrayList<Integer> indices;
	ArrayList<Contact> contacts;
	/**
	 * Captures the generic List<Contact> type so Gson can build typed Contact objects despite
	 * erasure.
	 */
	Type listType = new TypeToken<List<Contact>>() {
	}.getType();
	public static String TAG_VAGHANI = "vaghani/1";
	public static String TAG_CALL2LOC = "call2loc/1";

	ArrayList<LocationData> rows;
	private LocationAdapter adapter;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		// Requires the host to be MainActivity; any other host fails here with a
		// ClassCastException.
		activity = (MainActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.contactsfragment, null);

		context = getActivity();
		activity = (MainActivity) context;
		// The checker is created before the first load task starts, since the task uses it to
		// decide on divider rows.
		networkChecker = new NetworkChecker(getContext());

		rows = new ArrayList<LocationData>();

		initViews(v);
		Log.d("ContactFragment", ">>>> GetContactList...onCreateView()");
		// The adapter is already bound to the empty rows list by initViews, so the task can refill
		// it.
		new ContactLoadTask().execute();

		return v;

	}

	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private NetworkChecker networkChecker;

	private void initViews(View v) {

		LinearLayout syncBtn = v.findViewById(R.id.syncContacts);

		syncBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent syncIntent = new Intent(activity, ContactSyncActivity.class);
				startActivity(syncIntent);
				// Finishes the host activity, so the user does not return to this list from the
				// sync screen.
				activity.finish();


			}
		});

		setupRecycler(v);
	}

	private void setupRecycler(View view) {

		refreshLayout = view.findViewById(R.id.swipe_refresh);
		refreshLayout.setRefreshing(false);

		refreshLayout.setColorSchemeResources(R.color.colorPrimary,
				R.color.swipe_color1, R.color.swipe_color2);

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// Each pull starts a new task that clears and rebuilds the whole list rather than
				// updating it.
				new ContactLoadTask().execute();

			}
		});

		recyclerView = view.findViewById(R.id.contactsRecyclerView);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(linearLayoutManager);
		// The adapter starts with the empty rows list; later loads replace its data through
		// setLocations.
		adapter = new LocationAdapter(activity, rows);
		recyclerView.setAdapter(adapter);
	}


	/**
	 * Returns an empty list when nothing is stored or parsing throws, so a bad saved value shows
	 * an empty screen instead of crashing.
	 */
	private ArrayList<Contact> loadSavedContacts() {
		ArrayList<Contact> savedContacts = new ArrayList<Contact>();
		try {
			if (!PreferenceManager.getContactListData().equals("")) {

				Gson gson = new Gson();
				savedContacts =
						gson.fromJson(PreferenceManager.getContactListData(), listType);

			}
		} catch (Exception e) {
			e.printStackTrace();
			savedContacts = new ArrayList<Contact>();
		}
		return savedContacts;
	}

	/**
	 * Runs in three steps: onPreExecute clears rows on the UI thread, buildContactList fills them
	 * off it, and onPostExecute hands them to the adapter.
	 */
	public class ContactLoadTask extends AsyncTask<Void, Void, Void> {
		ArrayList<Contact> groupContacts;
		ArrayList<LocationData> locationRows;

		protected void reportProgress(Void... progress) {
			// Forwards to the base onProgressUpdate.
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			System.out.println(">>>> GetContactList...onPreExecute()");

			refreshLayout.setRefreshing(false);
			try {
				// Runs on the UI thread before the background step, so rows is a fresh empty list
				// that buildContactList appends into; the adapter gets it only in onPostExecute, on
				// this thread, and shows an empty list meanwhile.
				rows = null;
				rows = new ArrayList<LocationData>();
				adapter.setLocations(new ArrayList<LocationData>());
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println(">>>> GetContactList...onPreExecuteFinish()");
		}

		protected Void buildContactList(Void... params) {
			System.out.println(">>>> GetContactList...doInBackground()");
			contactGroups = new ArrayList<StateData>();
			names = new ArrayList<String>();
			indices = new ArrayList<Integer>();
			ArrayList<Contact> socialList = new ArrayList<Contact>();


			contacts = loadSavedContacts();
			try {
				if (contacts != null && contacts.size() > 0) {

					System.out.println(">>>> data size::::" + contacts.size());
					// An explicit iterator is used so deleted contacts can be removed while
					// looping without a ConcurrentModificationException.
					Iterator<Contact> iterator = contacts.iterator();
					while (iterator.hasNext()) {
						Contact contact = iterator.next();
						if (contact != null && contact.getFlag() != null && contact.getFlag().equalsIgnoreCase(Contact.FLAG_DELETED)) {
							iterator.remove();
						} else {
							System.out.println(">>>> data flag null and name is::::" + contact.getName());
						}
					}

				} else {
					System.out.println(">>>> data is null:::::");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Contacts are sorted only when the list is non-empty; an empty list leaves rows
			// empty, and the screen shows nothing.
			if (contacts != null) {
				int count = contacts.size();

				try {
					if (count > 0) {
						// Orders by country ignoring case; contacts without a country go last.
						Collections.sort(contacts, new Comparator() {
							@Override
							public int compare(Object a, Object b) {
								Contact c = (Contact) a;
								Contact d = (Contact) b;
								int result = 0;
								try {
									if (c.getCountry() != null && d.getCountry() != null) {
										result = c.getCountry().compareToIgnoreCase(d.getCountry());
									} else {
										result = c.getCountry() != null ? -1 : d.getCountry() != null ? 1 : 0;
									}
								} catch (Exception e) {
									return result;
								}
								return result;
							}


						});


						// Group contacts with a real number by country and state
						for (int i = 0; i < contacts.size(); i++) {

							// A contact whose fields throw here is skipped and the loop goes on
							// with the next one.
							try {
								if (contacts.get(i).getCountry() != null) {
									if (!contacts.get(i).getCountry().equalsIgnoreCase("")) {
										if (contacts.get(i).getNumber() != null) {
											// Only numbers longer than six characters count as
											// phone numbers; shorter ones fall through to the
											// social check.
											if (contacts.get(i).getNumber().length() > 6) {
												StateData contactWrapper = new StateData();
												contactWrapper.setCountry(contacts.get(i).getCountry());
												// Groups are matched through StateData's equals on a
												// wrapper that holds only the country. For example,
												// contacts A in US/CA, B in US/CA and C in US/NY
												// give one US group with a CA row holding A and B
												// and an NY row holding C.
												if (!contactGroups.contains(contactWrapper)) {
													locationRows = new ArrayList<LocationData>();
													groupContacts = new ArrayList<Contact>();
													groupContacts.add(contacts.get(i));
													LocationData data = new LocationData();
													data.setState(contacts.get(i).getState().trim());
													data.setContactDatas(groupContacts);

													locationRows.add(data);
													contactWrapper.setLocationDatas(locationRows);
													contactGroups.add(contactWrapper);
												} else {
													int position = -1;
													position = contactGroups.indexOf(contactWrapper);
													if (position != -1) {
														int pos = position;

														LocationData data = new LocationData();
														data.setState(contacts.get(i).getState().trim());

														// Within a country, state rows are matched the same
														// way, through LocationData's equals on a row that
														// holds only the trimmed state.
														if (!contactGroups.get(pos).getLocationDatas().contains(data)) {
															groupContacts = new ArrayList<Contact>();
															groupContacts.add(contacts.get(i));
															data.setContactDatas(groupContacts);
															locationRows = contactGroups.get(pos).getLocationDatas();
															locationRows.add(data);
															contactGroups.get(pos).setLocationDatas(locationRows);
														} else {
															int newPos = -1;
															newPos = contactGroups.get(pos).getLocationDatas().indexOf(data);
															if (newPos != -1) {

																contactGroups.get(pos).getLocationDatas().get(newPos).getContactDatas().add(contacts.get(i));
															}
														}

													}

												}
											} else {
												// Short numbers with a social id go to the social network group
												if (!contacts.get(i).getSocialId().equalsIgnoreCase("")) {
													socialList.add(contacts.get(i));
												}
											}
										}
									}
								}
							} catch (Exception e) {

							}


						}
						// Every social contact goes into one group named Social Network with one
						// state row of the same name, so the first creates it and the rest are
						// appended to that row.
						for (int j = 0; j < socialList.size(); j++) {

							StateData contactWrapper = new StateData();
							contactWrapper.setCountry("Social Network");
							if (!contactGroups.contains(contactWrapper)) {
								locationRows = new ArrayList<LocationData>();
								groupContacts = new ArrayList<Contact>();
								groupContacts.add(socialList.get(j));
								LocationData data = new LocationData();
								data.setState("Social Network");
								data.setContactDatas(groupContacts);

								locationRows.add(data);
								contactWrapper.setLocationDatas(locationRows);
								contactGroups.add(contactWrapper);
							} else {
								int position = -1;
								position = contactGroups.indexOf(contactWrapper);
								if (position != -1) {
									int pos = position;

									LocationData data = new LocationData();
									data.setState("Social Network");

									if (!contactGroups.get(pos).getLocationDatas().contains(data)) {
										groupContacts = new ArrayList<Contact>();
										groupContacts.add(socialList.get(j));
										data.setContactDatas(groupContacts);
										locationRows.add(data);
										contactGroups.get(pos).setLocationDatas(locationRows);
									} else {
										int newPos = -1;
										newPos = contactGroups.get(pos).getLocationDatas().indexOf(data);
										if (newPos != -1) {

											contactGroups.get(pos).getLocationDatas().get(newPos).getContactDatas().add(socialList.get(j));
										}
									}

								}
							}
						}

						// Sort the list of country wise or social network wise

						Collections.sort(contactGroups, new Comparator() {
							@Override
							public int compare(Object a, Object b) {
								StateData c = (StateData) a;
								StateData d = (StateData) b;
								int result = 0;
								int count1 = 0;
								for (LocationData dt : c.getLocationDatas()) {
									count1 = count1 + dt.getContactDatas().size();
								}

								int count2 = 0;
								for (LocationData dt : d.getLocationDatas()) {
									count2 = count2 + dt.getContactDatas().size();
								}
								// Countries with more contacts first; the social network group last.
								boolean social1 = c.getCountry().equalsIgnoreCase("Social Network");
								boolean social2 = d.getCountry().equalsIgnoreCase("Social Network");
								if (social1 != social2) {
									result = social1 ? 1 : -1;
								} else {
									// For example, US with 5 contacts, IN with 3 and Social
									// Network with 10 sort as US, IN, Social Network, because the
									// social group always goes last whatever its size.
									result = count2 - count1;
								}
								return result;
							}
						});

						// Tracks the last country that got a header, so groups next to each other
						// with the same name share one header row.
						String countryName = "";
						for (int i = 0; i < contactGroups.size(); i++) {
							if (contactGroups.get(i).getCountry() != null) {
								if (!contactGroups.get(i).getCountry().equalsIgnoreCase(countryName)) {
									countryName = contactGroups.get(i).getCountry();

									int countPos = 0;

									for (int k = 0; k < contactGroups.get(i).getLocationDatas().size(); k++) {

										countPos = countPos + contactGroups.get(i).getLocationDatas().get(k).getContactDatas().size();

									}

									// Header row for the country with its total contact count
									LocationData data = new LocationData();
									data.setSelected(true);
									data.setPosition(countPos);
									data.setState(contactGroups.get(i).getCountry());
									data.setContactDatas(new ArrayList<Contact>());

									rows.add(data);
								}


								for (int j = 0; j < contactGroups.get(i).getLocationDatas().size(); j++) {
									rows.add(contactGroups.get(i).getLocationDatas().get(j));
								}
								// Adds a divider only after a group with at least seven state
								// rows, and only while the network is connected.
								if (contactGroups.get(i).getLocationDatas().size() >= 7 && networkChecker.isConnected()) {
									addDivider();
								}

							}

						}
					}
				} catch (Exception e) {

				}
			}


			return null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on the background thread, so buildContactList touches only data, never views.
			return buildContactList(params);
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
			reportProgress(progress);
		}

		// Adds an extra row flagged as checked after a large group
		private void addDivider(){
			LocationData data = new LocationData();
			data.setChecked(true);
			rows.add(data);
		}

		@Override
		protected void onPostExecute(Void result) {

			System.out.println(">>>> GetContactList...onPostExecute()");
			super.onPostExecute(result);

			// Stops the refresh spinner that the swipe gesture started.
			refreshLayout.setRefreshing(false);

			// Passes the finished rows to the adapter on the UI thread, which replaces the empty
			// list set in onPreExecute.
			adapter.setLocations(rows);


		}
	}
}
