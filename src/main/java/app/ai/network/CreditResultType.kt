/*
 * Type descriptor for parsing the voucher-list response as a nullable CreditResult.
 */
package app.ai.network

import app.typeref.TypeToken
import com.jalsario.video.feature.ai.bean.CreditResult

object CreditResultType : TypeToken<CreditResult?>()
