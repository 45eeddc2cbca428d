/*
 * Backs an AutoCompleteTextView dropdown of mail contacts. The filter queries ChatDatabase for the
 * current identity's contacts matching the typed text, then replaces the adapter's list in place
 * and notifies the view. getView renders either an ordinary contact row or, for the entry with the
 * sentinel id, a select-contact row. When a row is chosen, convertResultToString supplies the text
 * written back into the field.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.mail.entity.MailContact;

import java.util.List;

public class MailContactAdapter extends BaseAdapter implements Filterable {
	/**
	 * Must match the two values getItemViewType returns, 0 for contacts and 1 for the sentinel, so
	 * recycled views are reused only for rows with the same layout.
	 */
	private static final int VIEW_TYPE_COUNT = 2;
	// id of the entry that shows the "select contact" row instead of a contact
	private static final int SELECT_CONTACT_ITEM_ID = -1001;
	private static class ViewHolder {
		public TextView nameView;
		public TextView addressView;
	}

	private Context context;
	private ContactFilter filter;
	/**
	 * Shared with the caller and mutated by publishResults through clear and addAll, so it must be
	 * a mutable list.
	 */
	private List<MailContact> contacts;
	private int identityId;
	private AutoCompleteTextView autoCompleteView;

	public MailContactAdapter(Context context, List<MailContact> contacts, AutoCompleteTextView autoCompleteView) {
		this.context = context;
		this.contacts = contacts;
		this.autoCompleteView = autoCompleteView;
		// Read once here; searches keep using this identity even if the current identity changes
		// later.
		this.identityId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	public Filter getFilter() {
		if (filter == null) {
			filter = new ContactFilter();
		}
		return filter;
	}

	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		MailContact contact = contacts.get(position);
		if (contact.getId() == SELECT_CONTACT_ITEM_ID) {
			return 1;
		}
		return 0;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MailContact contact = contacts.get(position);
		ViewHolder holder;

		if (view == null) {

			holder = new ViewHolder();

			// The sentinel layout gets no name or address views, so both holder fields stay null
			// and the binding below skips it.
			if (contact.getId() == SELECT_CONTACT_ITEM_ID) {
				view = View.inflate(context, R.layout.mx_mail_autocomplete_select_contact, null);
			} else {
				view = View.inflate(context, R.layout.mx_mail_contact_dropdown_item, null);
				holder.nameView = (TextView) view.findViewById(R.id.contact_name);
				holder.addressView = (TextView) view.findViewById(R.id.contact_address);
			}
			int padding = context.getResources().getDimensionPixelSize(R.dimen.mx_mail_auto_contact_list_padding);
			view.setPadding(padding, 0, padding, 0);
			view.setTag(holder);
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Hides the soft keyboard when a row is pressed; returning false lets the
					// normal click still reach the list.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						manager.hideSoftInputFromWindow(autoCompleteView.getWindowToken(), 0);
					}
					return false;
				}
			});
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (holder.nameView != null) {
			// For user contacts, a cached person's name takes precedence over the stored contact
			// name when one exists.
			if ("user".equals(contact.getType())) {
				CachePerson person = PersonCacheManager.getInstance().getPerson(context, contact.getUser_id());
				if (person != null) {
					holder.nameView.setText(person.getName());
				} else {
					holder.nameView.setText(contact.getName());
				}
			} else {
				holder.nameView.setText(contact.getName());
			}
		}
		if (holder.addressView != null) {
			holder.addressView.setText(contact.getEmail());
		}

		return view;
	}

	private class ContactFilter extends Filter {

		@Override
		public CharSequence convertResultToString(Object rs) {
			MailContact contact = (MailContact) rs;
			// E.g. a user contact with cached name N, email E and person id 7 gives N|E|7, and a
			// non-user contact gives N|E, while the sentinel returns the field's current text
			// instead.
			if (contact.getId() != SELECT_CONTACT_ITEM_ID) {
				StringBuilder sb = new StringBuilder();
				if ("user".equals(contact.getType())) {
					CachePerson person = PersonCacheManager.getInstance().getPerson(context, contact.getUser_id());
					if (person != null) {
						sb.append(person.getName());
						sb.append("|");
						sb.append(contact.getEmail());
						sb.append("|");
						sb.append(String.valueOf(person.getPersonID()));
					} else {
						sb.append(contact.getName());
						sb.append("|");
						sb.append(contact.getEmail());
						sb.append("|");
						sb.append(String.valueOf(contact.getUser_id()));
					}
				} else {
					sb.append(contact.getName());
					sb.append("|");
					sb.append(contact.getEmail());
				}
				sb.append(",");

				return sb.toString();
			}
			return autoCompleteView.getText();

		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults ret = new FilterResults();
			List<MailContact> filterList = null;
			ChatDatabase database = ChatDatabase.getInstance(context);
			// Runs on the filter's worker thread; a null or empty constraint passes null to
			// searchMailContacts, and any other text is passed as typed.
			if (constraint == null || "".equals(constraint)) {
				filterList = database.searchMailContacts(identityId, null);
			} else {
				filterList = database.searchMailContacts(identityId, constraint.toString());
			}
			// An empty or null result reports count 0, so publishResults clears the list without
			// adding anything.
			if (filterList == null || filterList.isEmpty()) {
				ret.values = null;
				ret.count = 0;
			} else {
				ret.values = filterList;
				ret.count = filterList.size();
			}

			return ret;
		}

		@Override
		protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
			contacts.clear();
			if (filterResults.count > 0) {
				contacts.addAll((List<MailContact>) filterResults.values);
			}
			notifyDataSetChanged();
		}

	}

}
