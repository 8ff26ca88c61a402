/*
 * Holds one door's data; toString shows "factory - name" when fullDisplay is true, otherwise only
 * the name.
 */
package ph.com.obronix.visitor.classes

class DoorState {
    var ID  = 0
    var name = ""
    var FactoryID = 0
    var FactoryName = ""
    var IPAddress = ""
    var fullDisplay  = false

    override fun toString(): String {
        return if (fullDisplay) {
            FactoryName + " - " + name
        } else {
            name
        }
    }
}
