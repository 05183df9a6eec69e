#!/usr/bin/env bash
# Starts the program under Robolectric and prints the window's view tree and the log.
# Usage: ./start.sh [activity-class] [extras k=v,k2=v2] [js-file]
#   e.g. ./start.sh com.jaldetix.newflow.NewFlowActivity gameId=7,showSplash=false js/storage.jsonl
# More settings: WAIT=ms (how long the main looper runs, default 6000), MEDIA=folder (the device's
# images and videos), PERMISSIONS=deny (the user refuses permission dialogs), UPDATE=version:forced
# or UPDATE=version:skippable (the older flow's config offers a store update to that version).
set -euo pipefail
cd "$(dirname "$0")"
args=(-q test -Dtest=AppStart -DfailIfNoTests=false -Dsurefire.failIfNoSpecifiedTests=false)
[ -n "${1:-}" ] && args+=("-Dactivity=$1")
[ -n "${2:-}" ] && args+=("-Dextras=$2")
[ -n "${3:-}" ] && args+=("-Djs=$(realpath "$3")")
[ -n "${WAIT:-}" ] && args+=("-Dwait=$WAIT")
[ -n "${MEDIA:-}" ] && args+=("-Dmedia=$(realpath "$MEDIA")")
[ -n "${PERMISSIONS:-}" ] && args+=("-Dpermissions=$PERMISSIONS")
[ -n "${UPDATE:-}" ] && args+=("-Dsdkstub.update=$UPDATE")
exec mvn "${args[@]}"
