/*
 * Type descriptor for parsing the delete-orders response as a nullable Boolean.
 */
package app.ai.network

import app.typeref.TypeToken

object DeleteOrdersType : TypeToken<Boolean?>()
