;; Robotico drives round a square, its radar spinning on its own, fires at each robot it scans,
;; and backs away from a wall it hits.

(defrule free-radar
  (NewTurn)
  (AdjustRadarForGunTurn false)
  =>
  (store AdjustRadarForGunTurn TRUE))

(defrule spin-radar
  (NewTurn)
  =>
  (store TurnRadarRight 45))

(defrule next-side
  (NewTurn)
  (DistanceRemaining ?r)
  (test (= ?r 0))
  =>
  (store Ahead 150)
  (store TurnLeft 90))

(defrule fire
  (ScannedRobotEvent)
  =>
  (store Fire 2))

(defrule wall
  (HitWallEvent)
  =>
  (store Back 100))
