// Stand-in for androidx.databinding.DataBindingComponent, which the data-binding compiler generates and no artifact ships.
package androidx.databinding;

public interface DataBindingComponent {
}
