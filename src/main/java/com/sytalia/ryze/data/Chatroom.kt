/*
 * Holds one chatroom, built either directly or from a raw database map whose missing or mistyped
 * entries fall back to defaults.
 */
package com.sytalia.ryze.data

import com.google.firebase.database.Exclude

data class Chatroom(
  @get:Exclude val key: String = "",
  val name: String = "",
  val description: String = "",
  val photoUrl: String = "",
  val iconUrl: String?,
  val region: Region? = null
) {
  /**
   * key is never read from the map, so it stays empty here.
   */
  constructor(data: Map<*, *>): this(
      name = data["name"] as? String ?: "",
      description = data["description"] as? String ?: "",
      photoUrl = data["photoUrl"] as? String ?: "",
      iconUrl = data["iconUrl"] as? String,
      region = (data["region"] as? Map<String, Any?>)?.let { Region(it) }
  )
}
