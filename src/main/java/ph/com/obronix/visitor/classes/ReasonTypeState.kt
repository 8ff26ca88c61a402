package ph.com.obronix.visitor.classes

class ReasonTypeState {
    var ID  = 0
    var StayInCount = 0
    var WithPurpose = 0
    var Name = ""
    var Placeholder = ""

    /**
     * Only the name is shown when this entry is listed; the counts and placeholder stay hidden.
     */
    override fun toString(): String {
        return Name
    }
}
