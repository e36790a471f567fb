# Starts the stand-ins that the tests use (sourced by .ci/run; see README).
# Nothing to start yet.
true
