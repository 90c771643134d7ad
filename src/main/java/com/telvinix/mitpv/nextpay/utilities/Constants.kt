package com.telvinix.mitpv.nextpay.utilities

import com.telvinix.mitpv.nextpay.BuildConfig
import mx.com.telvinix.mposintegration.enums.MposEnvironment

/** Environment to use in the sdk package. */
val SERVER_MPOS: MposEnvironment = BuildConfig.ENVIRONMENT

/** Name of the database to use in the entire application. */
const val DATABASENAME = "nextpay3"

/** Name of the database version to use in the entire application. */
const val DATABASEVERSION = 1

/** Telcel carrier. */
const val TELCEL = "Telcel"

/** Movistar carrier. */
const val MOVISTAR = "Movistar"

/** Iusacell carrier. */
const val IUSACELL = "Iusacell"

/** Unefon carrier. */
const val UNEFON = "Unefon"

/** Type Operation Sale, indicated list operations. */
const val TPOPERATION_VENTA = "VENTA"

/** Transaction type for cancellation, type list operations. */
const val TPOPERATION_CANCEL = "CANCELACION"

/**Transaction type for refund, type list operations. */
const val TPOPERATION_DEVOLUTION = "DEVOLUCION"

/** Code needed to identify the response code of a request when scanning cards from CardIO. */
const val REQUEST_CODE_CARDIO = 121

/** Code needed to identify the response code of a request when scanning cards from CardIO in offline mode. */
const val REQUEST_OFFLINE_SCAN = 790

/** Parameter name for request intent. */
const val PARAM_TRANSACTION = "nextpaytransaction"

/** Parameter name for determining whether or not cancellation was performed and notifying Sdk. */
const val PARAM_ISCANCEL = "isCancel"

/** Parameter name for determining whether or not the purchase ticket for the Sdk is requested. */
const val PARAM_ISDETAIL = "detail"

/** Parameter name for determining whether or not the request in Sdk should be dismissed from the previous screen on the stack. */
const val PARAM_IS_BAN_RESULT = "banresult"

/** Parameter name for determining whether a signature capture should be requested to the user. */
const val PARAM_REQUEST_SIGNATURE = "sign"

/** Parameter name to use in a request for Sdk, it carries the amount. */
const val PARAM_AMOUNT = "amount"

/** Parameter name to use in a request for Sdk, it carries the card. */
const val PARAM_CARD = "card"

/** Parameter name to use in a request for Sdk, it indicates which action to execute. */
const val ACTION = "action"

/** Parameter that indicates what year the credit/debit/pre-paid card expires. */
const val PARAM_EXP_YEAR = "expYear"

/** Parameter that indicates what month the credit/debit/pre-paid card expires. */
const val PARAM_EXP_MONTH = "expMonth"

/** Parameter that indicates the Url where the payment page can be consumed from a WebView. */
const val PARAM_URL_PAYMENT = "urlPayment"

/** Parameter that denotes the type of action to obtain the payment voucher. */
const val ACTION_VOUCHER = "voucher"

/** Parameter that indicates the email to send a copy of the mail. */
const val PARAM_EMAIL = "email"
