;; Roboco drives in circles with its gun sweeping, fires harder the closer the robot it scans,
;; and backs off a robot it runs into.

(defrule circle
  (NewTurn)
  =>
  (store Ahead 100)
  (store TurnRight 30)
  (store TurnGunRight 20))

(defrule fire-close
  (ScannedRobotEvent (Distance ?d))
  (test (< ?d 300))
  =>
  (store Fire 3))

(defrule fire-far
  (ScannedRobotEvent (Distance ?d))
  (test (>= ?d 300))
  =>
  (store Fire 1))

(defrule back-off
  (HitRobotEvent)
  =>
  (store Back 100))
