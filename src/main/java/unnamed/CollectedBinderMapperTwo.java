/*
 * A data-binding mapper that binds nothing: every lookup answers null or 0, so a mapper that
 * merges it always has to find the answer in the other mappers it holds.
 */
package unnamed;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * The binder mapper of the kit's second data-binding dependency. None of that module's layouts
 * or binding ids is part of this program, so it binds no layout and names no id: the merged
 * mapper then asks the kit's own mapper and the adapters' mapper.
 */
public class CollectedBinderMapperTwo extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Null means no binding is made here for this layout id, for a single root view or for
        // several.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // 0 is never a valid Android resource id, so it reads as "tag not known here".
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // No binding id has a name here, whatever id is asked for.
        return null;
    }
}
