/*
 * Checks two utilities without a database: seqFutures must run items strictly in order and stop at
 * a failure, and replaceSchemaName must rewrite only whole names.
 */
package esri.workflow.utils

import java.util.concurrent.ConcurrentLinkedQueue

import org.junit.Assert._
import org.junit.Test

import scala.collection.immutable.TreeMap
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._
import scala.concurrent.{Await, Future}
import scala.jdk.CollectionConverters._

class WorkflowUtilsTest {

  @Test def seqFuturesRunsItemsOneAfterAnotherAndStopsAtAFailure(): Unit = {
    val log = new ConcurrentLinkedQueue[Int]()
    // Earlier items take longer, so items run side by side would end out of order.
    val run = FutureHelpers.seqFutures(Seq(0, 1, 2, 3)) { i =>
      // Item 0 sleeps 90 ms and item 3 not at all, while item 2 throws after logging itself.
      Future { Thread.sleep(30L * (3 - i)); log.add(i); if (i == 2) throw new IllegalStateException() }
    }
    assertTrue(Await.ready(run, 5.seconds).value.get.isFailure)
    // Item 3 never starts, so it is missing from the log.
    assertEquals(List(0, 1, 2), log.asScala.toList)
  }

  @Test def replaceSchemaNameReplacesWholeNamesOnly(): Unit =
    assertEquals("DROP VIEW gis.jobs; DROP VIEW jobs_history",
      new WMXStringUtils().replaceSchemaName("DROP VIEW jobs; DROP VIEW jobs_history", TreeMap("jobs" -> "gis.jobs")))
}
