// Stands in for the eviction policies of the com.yundom.kache library (not served); only LRU is
// used here.
package com.yundom.kache.config

sealed class Policy

object LRU : Policy()
