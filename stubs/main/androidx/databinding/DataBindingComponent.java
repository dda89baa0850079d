// Stand-in for the interface the databinding build generates (runtime not served).
package androidx.databinding;

public interface DataBindingComponent {
}
