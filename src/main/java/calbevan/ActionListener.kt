/*
 * A listener type with one method, which receives each ActionEvent it is given.
 */
package calbevan

interface ActionListener : BaseMarker {

    fun onAction(action: ActionEvent)
}
