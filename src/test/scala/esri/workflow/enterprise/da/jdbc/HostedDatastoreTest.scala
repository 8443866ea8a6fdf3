/*
 * Runs the JDBC datastore code against an in-memory H2 database that withApp opens for each test.
 * One test drops views through EnterpriseDatabaseViewHelpers and checks both the per-statement
 * results and what remains in the schema. The other checks how JdbcClient.withDatabase lends,
 * configures and closes a connection, and how it reports a bad password.
 */
package esri.workflow.enterprise.da.jdbc

import java.sql.{Connection, DriverManager}

import esri.workflow.da.DatabaseViewHelpers
import esri.workflow.exceptions.WorkflowDataStoreException
import org.junit.Assert._
import org.junit.Test
import play.api.Application
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.libs.json.Json

import scala.collection.immutable.TreeMap
import scala.concurrent.duration._
import scala.concurrent.{Await, ExecutionContext, Future, Promise}

class HostedDatastoreTest {

  // "pw", and below "wrong", stored under the default secret
  private def configInfo(password: String = "2J+YM07lbn/D7oaXHkJC+b==") = Json.obj("driver" -> "org.h2.Driver",
    "url" -> "jdbc:h2:mem:hosted", "username" -> "sa", "password" -> password, "hikaricp" -> Json.obj("connectionTimeout" -> "1 second"))

  // conn keeps the in-memory database alive.
  private def withApp(test: (Application, Connection) => Unit): Unit = {
    val app = new GuiceApplicationBuilder().build()
    // H2 creates the in-memory database on this first connection with these credentials, so later
    // logins whose password decrypts to them succeed.
    val conn = DriverManager.getConnection("jdbc:h2:mem:hosted", "sa", "pw")
    try test(app, conn) finally { conn.close(); Await.result(app.stop(), 10.seconds) }
  }

  @Test def dropDatabaseViewsDropsMappedViewsAndReportsTheMissingOne(): Unit = withApp { (app, conn) =>
    // The statements name the views bare, so the test expects them to reach schema gis through
    // tableMap.
    conn.createStatement().execute("CREATE SCHEMA gis; CREATE VIEW gis.jobs_view AS SELECT 1; CREATE VIEW gis.open_jobs AS SELECT 2")
    val helpers: DatabaseViewHelpers = app.injector.instanceOf[EnterpriseDatabaseViewHelpers]
    val results = helpers.dropDatabaseViews(configInfo(), Seq("DROP VIEW jobs_view", "DROP VIEW open_jobs", "DROP VIEW nothing"),
      TreeMap("jobs_view" -> "gis.jobs_view", "open_jobs" -> "gis.open_jobs"))
    // Results follow statement order, and the missing view yields false rather than failing the
    // future.
    assertEquals(Seq(true, true, false), Await.result(results, 10.seconds))
    // H2 stores unquoted names in upper case, hence 'GIS'.
    val left = conn.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA = 'GIS'")
    assertTrue(left.next() && left.getInt(1) == 0)
  }

  @Test def withDatabaseLendsALiveConnectionUntilTheFutureCompletes(): Unit = withApp { (app, _) =>
    val client = app.injector.instanceOf[JdbcClient]
    val done = Promise[Unit]()
    var lent: Connection = null
    val autocommit = client.withDatabase(configInfo(), autocommit = false) { c =>
      lent = c
      // The parasitic context reads autocommit on the thread that completes done, before
      // withDatabase can close the connection.
      done.future.map(_ => c.getAutoCommit)(ExecutionContext.parasitic)
    }
    // This runs while the future is still pending, so the connection must still be open.
    assertTrue(lent.isValid(1))
    done.success(())
    assertFalse(Await.result(autocommit, 10.seconds))
    assertTrue(lent.isClosed)
    // A wrong password must throw at call time, not come back as a failed future.
    assertThrows(classOf[WorkflowDataStoreException],
      () => client.withDatabase(configInfo("LtwV1N6jB5bN2c8mjAfA4w=="))(_ => Future.unit))
    // Polls up to 50 times, 20 ms apart, until no thread description mentions housekeeper.
    assertTrue((1 to 50).exists { _ => Thread.sleep(20); !Thread.getAllStackTraces.toString.contains("housekeeper") })
  }
}
