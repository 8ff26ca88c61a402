package ph.com.obronix.visitor.classes

class DoorState {
    var ID  = 0
    var Name = ""
    var FactoryID = 0
    var FactoryName = ""
    var IPAddress = ""
    var FullDisplay  = false

    override fun toString(): String {
        // Full display prefixes the factory name, e.g. "Main - Gate 1"; otherwise only the door
        // name is shown.
        return if (FullDisplay) {
            FactoryName + " - " + Name
        } else {
            Name
        }
    }
}
