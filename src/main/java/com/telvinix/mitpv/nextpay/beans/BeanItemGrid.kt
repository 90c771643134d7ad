/*
 * Pairs a name with an integer image value for one grid item.
 */
package com.telvinix.mitpv.nextpay.beans

class BeanItemGrid(name: String, image: Int) {
    var name: String? = name
    var image: Int? = image

    override fun toString(): String {
        return "BeanItemGrid(name=$name, image=$image)"
    }

}
