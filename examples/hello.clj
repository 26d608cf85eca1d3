;; Serves "Hello " and the request URI on port 8080.
(require '[ring.adapter.jetty :refer [run-jetty]])

(run-jetty (fn [request response]
             (.write (.getWriter response) (str "Hello " (.getRequestURI request))))
           8080)
