/*
 * Runs dropDatabaseViews from the command line. It reads a JSON file, named by the first argument,
 * that holds dropStatements, configInfo and tableMap, then prints each result beside its
 * statement.
 */
package example

import java.nio.file.{Files, Paths}

import esri.workflow.da.DatabaseViewHelpers
import esri.workflow.enterprise.da.jdbc.EnterpriseDatabaseViewHelpers
import play.api.db.DBModule
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.libs.json.{JsObject, Json}

import scala.collection.immutable.TreeMap
import scala.concurrent.Await
import scala.concurrent.duration._

object DropViews {

  def main(args: Array[String]): Unit = {
    val input = Json.parse(Files.readAllBytes(Paths.get(args(0))))
    // Disabling DBModule keeps Play from opening the databases in its own configuration.
    val app = new GuiceApplicationBuilder().disable[DBModule].build()
    try {
      val helpers: DatabaseViewHelpers = app.injector.instanceOf[EnterpriseDatabaseViewHelpers]
      val statements = (input \ "dropStatements").as[Seq[String]]
      val results = helpers.dropDatabaseViews((input \ "configInfo").as[JsObject], statements,
        TreeMap.from((input \ "tableMap").as[Map[String, String]]))
      // zip pairs each result with its statement by position.
      statements.zip(Await.result(results, 1.minute)).foreach { case (statement, dropped) => println(s"$dropped\t$statement") }
    } finally Await.result(app.stop(), 1.minute)
  }
}
