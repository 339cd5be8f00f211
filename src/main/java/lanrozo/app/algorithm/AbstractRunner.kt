/*
 * Base class for the tag runners, holding private retry, batch, timeout and delay limits plus
 * atomic counters that subclasses cannot reach directly.
 */
package lanrozo.app.algorithm

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

abstract class AbstractRunner {
  private val maxRetries = 20
  private val batchSize = 10
  private val timeoutMillis = TimeUnit.SECONDS.toMillis(10L)
  private val maxDelayMillis = 100L
  private var requestCount = AtomicInteger(0)
  private var lastRequestTime = AtomicLong(0)
  private var errorCount = AtomicInteger(0)
}
