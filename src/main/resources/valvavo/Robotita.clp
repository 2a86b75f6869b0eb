;; Robotita circles slowly the other way, turns its gun onto each robot it scans and fires, harder
;; while its energy is high, backs away when it is hit, and says who is out.

(defrule drive
  (NewTurn)
  =>
  (store MaxVelocity 5)
  (store Ahead 100)
  (store TurnLeft 10)
  (store TurnGunLeft 20))

(defrule aim
  (ScannedRobotEvent (Bearing ?b))
  (Heading ?h)
  (GunHeading ?g)
  =>
  (store TurnGunRight (- (+ ?h ?b) ?g)))

(defrule fire-hard
  (ScannedRobotEvent)
  (Energy ?e)
  (test (>= ?e 50))
  =>
  (store Fire 3))

(defrule fire-soft
  (ScannedRobotEvent)
  (Energy ?e)
  (test (< ?e 50))
  =>
  (store Fire 1))

(defrule dodge
  (HitByBulletEvent)
  =>
  (store Back 100))

(defrule obituary
  (RobotDeathEvent (Name ?n))
  =>
  (printout ROBOCODEOUT ?n " is out" crlf))
