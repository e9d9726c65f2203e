package com.elbedor.fi.model

import com.elbedor.fi.graphql.fragment.OperationParamsDetails
import com.elbedor.fi.graphql.type.OperationParamsMode
import java.io.Serializable
import java.util.Date

data class OperationParamsModel(
    val ledEnabled: Boolean,
    val mode: OperationParamsMode?
) : Serializable {
    companion object {
        /**
         * ledEnabled is checked against the clock only when this model is built. A later passing
         * of ledOffAt does not flip it.
         */
        fun fromOperationParamsDetails(details: OperationParamsDetails) = with(details) {
            OperationParamsModel(
                // The LED counts as enabled only until its scheduled off time has passed
                ledEnabled = ledEnabled == true && (ledOffAt == null || ledOffAt > Date()),
                mode = mode
            )
        }
    }
}
