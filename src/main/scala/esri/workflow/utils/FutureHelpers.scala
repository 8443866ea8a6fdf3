package esri.workflow.utils

import scala.concurrent.{ExecutionContext, Future}

object FutureHelpers {

  /** Runs f over the items one after another; a failure fails the whole and later items are not started. */
  def seqFutures[T, U](items: Iterable[T])(f: T => Future[U])(implicit ec: ExecutionContext): Future[Seq[U]] =
    items.foldLeft(Future.successful(Vector.empty[U])) { (done, item) =>
      done.flatMap(results => f(item).map(results :+ _))
    }
}
