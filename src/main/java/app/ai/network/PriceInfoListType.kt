/*
 * Type descriptor for parsing the price response as a nullable PriceInfo list.
 */
package app.ai.network

import app.typeref.TypeToken
import com.jalsario.video.feature.ai.network.PriceInfo

object PriceInfoListType : TypeToken<List<PriceInfo>?>()
