/*
 * Shows a list of cached people in a RecyclerView, one inflated row per entry with avatar and
 * name. Tapping a row opens that person's detail screen by id. The adapter reads the list it was
 * given directly, so the row count follows the current size of that list.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

public final class PeopleAdapter extends RecyclerView.Adapter<PeopleAdapter.PersonViewHolder> {
	static class PersonViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Field initializers run after super(itemView), so itemView is already set when these
		 * views are looked up once per holder.
		 */
		final ImageView avatar = (ImageView) itemView.findViewById(R.id.avatar);
		final MXVariableTextView nameView = (MXVariableTextView) itemView.findViewById(R.id.personName);

		PersonViewHolder(View itemView) {
			super(itemView);
		}

	}

	private final List<CachePerson> people;

	public PeopleAdapter(List<CachePerson> people) {
		this.people = people;
	}

	private void bindPerson(final PersonViewHolder holder, final CachePerson person) {
		// The stored avatar path is turned into a full URL before loading into the row's image
		// view.
		ImageLoader.getInstance().displayImage(PathUtils.toFullUrl(person.getAvatar_url()), holder.avatar);
		holder.nameView.setText(person.getName());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				KitCommonUtils.openPersonDetail(v.getContext(), person.getPersonID());
			}
		});
		// Clears the row background on every bind.
		holder.itemView.setBackground(null);
	}

	@Override
	public void onBindViewHolder(@NonNull PersonViewHolder holder, int position) {
		CachePerson person = people.get(position);
		// A null entry skips binding, so a recycled holder keeps whatever the previous bind set.
		if(person != null) {
			bindPerson(holder, person);
		}
	}

	@NonNull
	@Override
	public PersonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Inflated with attachToRoot false, because RecyclerView attaches the row itself.
		return new PersonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_circle_concerned_people_item, parent, false));
	}

	@Override public int getItemCount() {
		return people.size();
	}

}
