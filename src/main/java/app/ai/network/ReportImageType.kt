/*
 * Type descriptor for parsing the content-report response as a nullable Boolean.
 */
package app.ai.network

import app.typeref.TypeToken

object ReportImageType : TypeToken<Boolean?>()
