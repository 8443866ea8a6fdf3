/*
 * Drops database views over a JDBC connection opened from caller-supplied connection settings.
 * Each drop statement has its schema names rewritten through tableMap before it runs, and each
 * statement yields a success flag.
 */
package esri.workflow.enterprise.da.jdbc

import java.sql.SQLException

import javax.inject.Inject

import anorm.SQL
import anorm.sqlToSimple
import esri.workflow.da.DatabaseViewHelpers
import esri.workflow.utils.FutureHelpers
import esri.workflow.utils.WMXStringUtils
import play.api.Logger
import play.api.libs.json.JsObject
import scala.collection.immutable.TreeMap
import scala.concurrent.{ExecutionContext, Future}

class EnterpriseDatabaseViewHelpers @Inject()(jdbcClient: JdbcClient, stringUtils: WMXStringUtils, implicit val ec: ExecutionContext)
  extends DatabaseViewHelpers {

  private val logger: Logger = Logger(this.getClass)

  override def dropDatabaseViews(configInfo:JsObject, dropStatements: Seq[String], tableMap: TreeMap[String, String]): Future[Seq[Boolean]] = {
    // The connection is implicit so anorm's execute picks it up; withDatabase closes it only after
    // the whole returned Future completes.
    jdbcClient.withDatabase(configInfo) { implicit conn =>
      logger.trace("Dropping all database views")
      // Statements run one after another; a failed drop is logged and reported as false
      FutureHelpers.seqFutures(dropStatements) { dropStatement =>
        val updated = stringUtils.replaceSchemaName(dropStatement, tableMap)
        logger.trace(s"Running SQL: $updated")
        // execute() blocks inside a Future on the injected context; its Boolean is ignored, so any
        // run without an exception counts as success.
        Future(SQL(updated).execute()).map{_ =>
          true
        }.recover {
          // Only SQLException is recovered here; any other exception leaves this statement's
          // Future failed.
          case e:SQLException  =>
            logger.error(s"Unable to drop view with statement $updated")
            logger.debug(e.toString)
            false
        }
      }
    }
  }

}
