/*
 * Checks a possibly null BeanUser and returns true when the user is null or any of nine required
 * text fields is null or empty. pin, email, limitDate and the flags are not checked. JvmName makes
 * Java callers reach the function through the class BeanUserKt.
 */
@file:JvmName("BeanUserKt")

package com.telvinix.mitpv.nextpay.beans

fun BeanUser?.isIncompleteData() : Boolean{
    if (this == null){
        return true
    } else if (this.currencyMoto.isNullOrEmpty())
        return true
    else if (this.user.isNullOrEmpty())
        return true
    else if(this.password.isNullOrEmpty())
        return true
    else if(this.afiliacionesAmexMoto.isNullOrEmpty())
        return true
    else if(this.afiliacionesVMCMoto.isNullOrEmpty())
        return true
    else if(this.branch.isNullOrEmpty())
        return true
    else if(this.company.isNullOrEmpty())
        return true
    else if(this.publicKey.isNullOrEmpty())
        return true
    else if(this.urlConditions.isNullOrEmpty())
        return true
    else
        return false

}
