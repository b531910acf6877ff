/*
 * Models a tree of chatroom index nodes parsed from nested maps, and searches that tree
 * depth-first for a node by id.
 */
package com.sytalia.ryze.data

data class ChatroomIndex(
  val id: String?,
  val priority: Long,
  val name: String?,
  val description: String?,
  val photoUrl: String?,
  val iconUrl: String?,
  val children: Map<String, ChatroomIndex>?
) {
  /**
   * A missing or non-Long priority makes the cast throw; children is created empty only when the
   * source has a children map, and the body below then fills it, skipping values that are not
   * maps.
   */
  constructor(data: Map<*, *>): this(
      id = data["id"] as? String,
      priority = data["priority"] as Long,
      name = data["name"] as? String,
      description = data["description"] as? String,
      photoUrl = data["photoUrl"] as? String,
      iconUrl = data["iconUrl"] as? String,
      children = (data["children"] as? Map<*, *>)?.let { HashMap<String, ChatroomIndex>() }
  ) {
    // Build child indexes from the nested maps
    (data["children"] as? Map<String, Any?>)?.forEach {
      (children as? HashMap<String, ChatroomIndex>)
          ?.put(it.key, (it.value as? Map<String, Any?>)?.let { ChatroomIndex(it) } ?: return@forEach)
    }
  }

  fun getIndex(id: String): ChatroomIndex? {
    if (this.id != null && this.id == id) {
      return this
    }
    if (children != null) {
      for ((_, index) in children) {
        // A null result from one subtree moves on to the next child, so the first match in
        // iteration order wins.
        return index.getIndex(id) ?: continue
      }
    }
    return null
  }
}
