package app.collections

import java.util.Stack

/**
 * A stack that holds at most [capacity] elements: pushing onto a full stack drops the oldest
 * (bottom) element, so the stack keeps the latest [capacity] entries in order.
 */
class BoundedStack<E>(private val capacity: Int) : Stack<E>() {

    override fun push(item: E): E {
        while (size >= capacity && isNotEmpty()) {
            removeAt(0)
        }
        return super.push(item)
    }
}
