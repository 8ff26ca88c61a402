/*
 * Holds a factory's ID and name; toString returns only the name.
 */
package ph.com.obronix.visitor.classes

class FactoryState {

    var ID  = 0
    var name = ""

    override fun toString(): String {
        return name
    }
}
