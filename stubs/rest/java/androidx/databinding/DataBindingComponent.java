/*
 * Stand-in for the interface the data-binding compiler generates into every app that uses data
 * binding. The project has no binding adapters, so the generated interface declares no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
