/*
 * Holds one reason type's values; toString returns only its name.
 */
package ph.com.obronix.visitor.classes

class ReasonTypeState {
    var ID  = 0
    var stayInCount = 0
    var withPurpose = 0
    var name = ""
    var placeholder = ""

    override fun toString(): String {
        return name
    }
}
