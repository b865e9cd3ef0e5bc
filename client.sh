#!/usr/bin/env bash
# Starts the console client with the mod loaded (build first: see README). Options go to the console
# client: --gameDir <dir> --name <player> --uuid <uuid> --server <name> --address <addr>.
# A new game dir is seeded with a config that points the style API at this machine; any HTTP to another
# address goes to a closed proxy port on this machine.
set -euo pipefail
cd "$(dirname "$0")"
game_dir=run
args=("$@")
for ((i = 0; i < ${#args[@]}; i++)); do
    [ "${args[$i]}" = "--gameDir" ] && game_dir="${args[$((i + 1))]}"
done
if [ ! -f "$game_dir/config/welcomer.json" ]; then
    mkdir -p "$game_dir/config"
    echo "{\"talkBalloonsStyleApiUrl\": \"${STYLE_API_URL:-http://127.0.0.1:8765}\"}" > "$game_dir/config/welcomer.json"
fi
java_home=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-2[1-9]* /usr/lib/jvm/*-2[1-9]-* 2>/dev/null | head -n 1)}
exec "$java_home/bin/java" -javaagent:stubs/target/welcomer-stubs.jar \
    -Dwelcomer.modrinthApiUrl="${MODRINTH_API_URL:-http://127.0.0.1:8766}" \
    -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=1 -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=1 \
    -cp "mod/target/welcomer-1.0.0.jar:$(cat mod/target/classpath.txt)" standin.console.ConsoleClient "$@"
